package weaver.general;

/**
 * 宿主平台的替身（stubs/）：只有本模块调用的方法。
 */
public class Util {

    /**
     * null 为空串，其余取其文本
     */
    public static String null2String(Object o) {
        return o == null ? "" : o.toString();
    }
}
