package com.bradavio.fastpat.adapter;

// PLACEHOLDER: written by its issue
public class TodayBuyAdapter {
}
