/*
 * Checks that Parser.parse throws JSONException for a list whose second element lacks thumb_url,
 * instead of returning the first.
 */
package com.cytadex.androidwallpaper;

import org.json.JSONException;
import org.junit.Test;

public class ParserTest {

  @Test(expected = JSONException.class)
  public void anElementMissingAKeyFailsTheWholeList() throws JSONException {
    Parser.parse("[{\"id\": 0, \"full_url\": \"f0\", \"thumb_url\": \"t0\"}, {\"id\": 1, \"full_url\": \"f1\"}]");
  }
}
