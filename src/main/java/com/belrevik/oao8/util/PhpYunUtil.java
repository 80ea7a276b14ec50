/*
 * Offers two string helpers. unescapeUnicode replaces each backslash-u escape with four hex digits
 * by its character, then removes every remaining backslash. createArr returns a one-element list
 * holding the text before the first comma.
 */
package com.belrevik.oao8.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhpYunUtil {
    public static String unescapeUnicode(String string) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
        Matcher m = p.matcher(string);
        while(m.find()){
            // the decoded character is inserted literally, even if it is '$' or '\'
            m.appendReplacement(sb, Matcher.quoteReplacement((char)Integer.parseInt(m.group(1), 16) + ""));
        }
        m.appendTail(sb);
        return sb.toString().replace("\\","");
    }

    public static List<String>createArr(String string) {
        List<String>list = new ArrayList<String>();
        // Example: "a,b" gives ["a"], and "abc" has no comma, so the whole string is kept.
        int indexStart = string.contains(",") ? string.indexOf(",") : string.length();
        list.add(string.substring(0,indexStart));

        return list;
    }
}
