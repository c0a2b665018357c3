package com.ixtafen.service.core.info;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that names a cloud config key, such as "ad_card_url" or "ad_list_block_url".
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConfigParams {
}
