package cause

// Why a transfer starts from byte 0: no file yet, or an old file is overwritten.
enum class ResumeCause { FILE_NOT_EXIST, INFO_DIRTY }
