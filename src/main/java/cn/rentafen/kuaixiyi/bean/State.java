package cn.rentafen.kuaixiyi.bean;

/**
 * 订单状态
 */
public class State {
}
