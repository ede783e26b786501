package callbacks

// Marks a screen host that ads may be shown over.
interface AdsListener
