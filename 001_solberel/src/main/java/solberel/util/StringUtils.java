package solberel.util;

/**
 * String helpers.
 */
public class StringUtils
{
  /**
   * The string with every occurrence of from replaced by to; null stays null.
   */
  public static String substitute(String s, String from, String to)
  {
    // An empty from would match at every position without moving on, so s is returned unchanged.
    if (s == null || from == null || from.length() == 0) {
      return s;
    }
    StringBuffer buf = new StringBuffer();
    int start = 0;
    int pos;
    while ((pos = s.indexOf(from, start)) != -1) {
      buf.append(s.substring(start, pos)).append(to);
      // Matches don't overlap: "aaa" with "aa" replaced by "b" gives "ba".
      start = pos + from.length();
    }
    buf.append(s.substring(start));
    return buf.toString();
  }
}
