/*
 * Exposes one constant scheme UUID as a static Java field.
 */
package drm

import java.util.UUID

object WidevineUuids {
    @JvmField
    val SCHEME_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
}
