package com.bradavio.fastpat.activity;

// PLACEHOLDER: written by its issue
public class CouponSearchActivity extends BaseActivity {
}
