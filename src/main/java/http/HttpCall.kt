package http

// One HTTP request whose outcome reaches an HttpCallback.
interface HttpCall
