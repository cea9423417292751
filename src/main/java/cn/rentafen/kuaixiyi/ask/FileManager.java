/*
 * Builds the directory path for saved files under CommonUtil's root path; the result ends in "/"
 * only when an SD card is present.
 */
package cn.rentafen.kuaixiyi.ask;

/**
 * 文件存储路径
 */
public class FileManager {
    /**
     * 获取文件保存路径，有SD卡时以"/"结尾
     *
     * @return String
     */
    public static String getSaveFilePath() {
        if (CommonUtil.hasSDCard()) {
            return CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/";
        } else
            return CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
    }


}
