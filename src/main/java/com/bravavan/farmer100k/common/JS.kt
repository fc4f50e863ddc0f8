package com.bravavan.farmer100k.common

/**
 * The page frame that html fragments from the server are shown in: scaled to the screen width,
 * with images no wider than the page.
 */
object JS {
    const val body_start = "<html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">" +
            "<style>body{margin:0;padding:8px;word-wrap:break-word;}img{max-width:100%;height:auto;}</style>" +
            "</head><body>"
    const val body_end = "</body></html>"
}
