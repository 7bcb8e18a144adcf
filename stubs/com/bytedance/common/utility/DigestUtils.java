// Stand-in for the maker's DigestUtils: the MD5 of a file as lower-case hex.
package com.bytedance.common.utility;

import com.bytedance.article.common.utility.Md5Utils;

import java.io.File;

public class DigestUtils {
    public static String digestFile(File file) { return Md5Utils.fileMd5(file); }
}
