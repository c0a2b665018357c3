/*
 * Reads a raw Android resource fully into a string, decoding it as UTF-8 and rebuilding it line by
 * line.
 */
package com.ixtafen.policy.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class ResourceReader {
  public static String readRawResourceAsString(Context context, int resourceId) {
    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader bufferedReader = null;
    try {
      inputStream = context.getResources().openRawResource(resourceId);
      inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
      bufferedReader = new BufferedReader(inputStreamReader);
      StringBuilder result = new StringBuilder();
      String line;
      // readLine strips each line ending, and every line, the last included, gets one \n back, so
      // a resource holding a\r\nb returns a\nb\n and an empty one returns an empty string.
      while ((line = bufferedReader.readLine()) != null) {
        result.append(line).append("\n");
      }
      return result.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      // Each close has its own try, so a failed close does not stop the others.
      try {
        if (inputStream != null) inputStream.close();
      } catch (IOException e) {
        // Ignore
      }
      try {
        if (inputStreamReader != null) inputStreamReader.close();
      } catch (IOException e) {
        // Ignore
      }
      try {
        if (bufferedReader != null) bufferedReader.close();
      } catch (IOException e) {
        // Ignore
      }
    }
  }
}
