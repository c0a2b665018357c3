package com.ixtafen.service.core.info;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that holds a MIME type, such as "image/png" or "video/mp4".
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Mime {
}
