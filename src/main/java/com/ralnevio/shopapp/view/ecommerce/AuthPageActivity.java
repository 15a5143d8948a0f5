package com.ralnevio.shopapp.view.ecommerce;

/**
 * 基本设置: the page the "基本设置" row of MoreActivity opens, the microblog binding settings.
 */
public class AuthPageActivity extends MicroBlogActivity {
}
