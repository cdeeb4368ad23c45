/*
 * Static fields holding video size and density. They stay zero until set.
 */
package ru.selreren.livetv_beta1.customcomponents;

public class Utils {
    public static int WIDTH_Video;
    public static int HEIGHT_Video;
    public static float density;
}
