package storage

// The file channel source that Cronet names c_2.
typealias ChannelSource = org.chromium.net.c_2
