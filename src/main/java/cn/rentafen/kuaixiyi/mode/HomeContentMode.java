package cn.rentafen.kuaixiyi.mode;

/**
 * 首页的内容
 *
 */
public class HomeContentMode {

}
