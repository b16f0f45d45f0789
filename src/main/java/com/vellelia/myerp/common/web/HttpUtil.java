/*
 * Sets Content-Disposition and, for inline output, Content-Type on a servlet response, based on
 * the display file name. The image variant builds "image/<extension>" directly from the name, and
 * the file variant maps known extensions to fixed MIME types with a binary fallback.
 */
package com.vellelia.myerp.common.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public final class HttpUtil {

    /**
     * 设置http相应响应内容类型和响应信息头
     * 
     * @param srvRes
     *            ServletResponse
     * @param fileName
     *            显示文件名
     * @param isAttachment
     *            true:作为附件存在、提示用户选择保存目录; false:直接输出
     */
    public static void setImageHttpContentType(ServletResponse srvRes, String fileName,
        boolean isAttachment)
    {
        // A null or empty name returns before the response is touched, so no header or type is
        // set.
        if (fileName == null || "".equals(fileName)) {
            return;
        }

        // The cast needs an HttpServletResponse; any other response type throws
        // ClassCastException, which the catch below does not handle.
        try {
            // Attachment mode returns after the header, so the content type stays as the caller
            // set it.
            if (isAttachment) {
                // 提示用户选提示框选择保存目录
                ((HttpServletResponse) srvRes).setHeader(
                    "Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
                return;
            } else {
                // 不提示用户选提示框选择保存目录
                ((HttpServletResponse) srvRes).setHeader(
                    "Content-Disposition",
                    "inline;filename=" + URLEncoder.encode(fileName, "UTF-8"));

                // With no dot, lastIndexOf gives -1 and the whole name is kept, so "photo" yields
                // "image/photo". Case is kept, so "x.PNG" gives "image/PNG".
                String extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (extName != null && !"".equals(extName)) {
                    srvRes.setContentType("image/" + extName);
                }
            }
        } catch (UnsupportedEncodingException ignore) {
            // UTF-8 support is required of every Java platform, so this catch only prints the
            // trace.
            ignore.printStackTrace();
        }
    }

    /**
     * 设置http相应响应内容类型和响应信息头
     * 
     * @param srvRes
     *            ServletResponse
     * @param fileName
     *            显示文件名
     * @param isAttachment
     *            true:作为附件存在、提示用户选择保存目录; false:直接输出
     */
    public static void setFileHttpContentType(ServletResponse srvRes, String fileName,
        boolean isAttachment)
    {
        // Null or empty names leave the response untouched, as in setImageHttpContentType.
        if (fileName == null || "".equals(fileName)) {
            return;
        }

        try {
            if (isAttachment) {
                // 提示用户选提示框选择保存目录
                ((HttpServletResponse) srvRes).setHeader(
                    "Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
                // Attachment responses get no content type from this method.
                return;
            } else {
                // 不提示用户选提示框选择保存目录
                ((HttpServletResponse) srvRes).setHeader(
                    "Content-Disposition",
                    "inline;filename=" + URLEncoder.encode(fileName, "UTF-8"));

                // 扩展文件名
                String extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                // A name ending in "." gives an empty extension and returns without a type. A name
                // with no dot is compared as a whole, so "README" falls through to octet-stream.
                if (extName == null || "".equals(extName)) {
                    return;
                } else if ("jpg".equalsIgnoreCase(extName) || "jpeg".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("image/jpeg");
                } else if ("gif".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("image/gif");
                } else if ("bmp".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("image/bmp");
                } else if ("png".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("image/png");
                } else if ("tif".equalsIgnoreCase(extName) || "tiff".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("image/tiff");
                } else if ("txt".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("text/plain");
                } else if ("mpeg".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("video/mpeg");
                } else if ("mp3".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("audio/x-mpeg");
                } else if ("pdf".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/pdf");
                } else if ("doc".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/msword");
                } else if ("xls".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/vnd.ms-excel");
                } else if ("ppt".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/vnd.ms-powerpoint");
                } else if ("vsd".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/x-visio");
                } else if ("swf".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/x-shockwave-flash");
                } else if ("rm".equalsIgnoreCase(extName)) {
                    srvRes.setContentType("application/vnd.rn-realmedia");
                } else {
                    // Any extension not listed above is sent as generic binary data.
                    srvRes.setContentType("application/octet-stream");
                }
            }
        } catch (UnsupportedEncodingException ignore) {
            ignore.printStackTrace();
        }
    }

}
