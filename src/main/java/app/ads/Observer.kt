package app.ads

interface Observer {
    fun get(): Any
}
