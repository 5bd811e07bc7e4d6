/*
 * Stores one search term locally, with the text itself as the primary key.
 */
package com.dc.tuer.bean;

import com.melrono.annotation.Database;

public class SearchRecord {
     @Database(keyPrimary = true)
     public String searchContent;
}
