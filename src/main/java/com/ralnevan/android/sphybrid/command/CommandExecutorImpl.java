/*
 * Maps URL paths to Command objects and runs the one named by a sphybrid URL, passing the
 * fragment's key/value pairs and the stored activity. getJSInterfaces joins the page-side scripts
 * of all registered commands.
 */
package com.ralnevan.android.sphybrid.command;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.obtarel.dot.Dot;

public class CommandExecutorImpl implements CommandExecutor {
	private Dot activity;
  private Map<String,Command> map = new HashMap<String,Command>();
  
  public CommandExecutorImpl(Dot a) {
  	activity = a;
  }
  
  public void register(String path, Command newCommand) {
  	map.put(path, newCommand);
  }
  
  /**
   * Throws UnsupportedCommandException when no command is registered for the path. The fragment is
   * parsed first, even when the lookup then fails.
   */
  public void execute(String url) throws UnsupportedCommandException {
  	Uri uri = Uri.parse(url);

    String path = uri.getPath();
    Map<String,String> params = parseFragment(uri.getEncodedFragment());

    Command command = map.get(path);
    if (command == null) {
      throw new UnsupportedCommandException(url);
    }

    command.execute(activity, params);
  }
  
  /**
   * Splits on "&" and then "=", keeping only pieces that have exactly one "=". For example,
   * "cbid=3&x&a=b=c" yields {cbid=3}. Decoding happens after splitting, so an encoded "&" or "="
   * inside a value survives. Later duplicate keys overwrite earlier ones, and a null or empty
   * fragment gives an empty map.
   */
  protected Map<String,String> parseFragment(String fragment) {
    Map<String,String> hash = new HashMap<String,String>();
    if (fragment != null && fragment.length() > 0) {
      String[] pairStrings = fragment.split("&");
      for (String s : pairStrings) {
        String[] array = s.split("=");
        if (array.length == 2) {
          hash.put(Uri.decode(array[0]), Uri.decode(array[1]));
        }
      }
    }
    return hash;
  }
  
  /**
   * Follows HashMap iteration order rather than registration order.
   */
  public String getJSInterfaces() {
    StringBuilder sb = new StringBuilder();

    Set<String> keys = map.keySet();
    for (String key: keys) {
      sb.append(map.get(key).getJSInterface());
    }

    return sb.toString();
  }

}
