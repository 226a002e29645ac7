/*
 * Holds the program's version number as one public string constant.
 */
package jp.quadevex.htmlconv;

public class Version {
    public static final String VERSION = "0.23";
}
