package schema

// Compared by identity: each key names one cached value.
class CacheKey
