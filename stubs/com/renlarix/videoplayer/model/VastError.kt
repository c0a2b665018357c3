// Stand-in for the renlarix video player's VAST error (not served by any registry).
package com.renlarix.videoplayer.model

/** A VAST error with its numeric code, if any. */
class VastError(val errorCode: Int?)
