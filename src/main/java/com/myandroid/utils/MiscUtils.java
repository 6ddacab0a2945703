/*
 * Joins a directory and a file name with exactly one slash; for example, "a/b//" and "/c" become
 * "a/b/c".
 */
package com.myandroid.utils;

public class MiscUtils {
    /** 用一个'/'连接目录和文件名 */
    public static String praseFileFullPath(String dir, String name) {
        while (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return dir + "/" + name;
    }
}
