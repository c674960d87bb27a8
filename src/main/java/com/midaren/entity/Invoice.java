package com.midaren.entity;

/**
 * 发票申请
 */
public class Invoice extends BaseEntity {
}
