package com.company.qbucks.utils;

public class Constants {
    public enum filterTypes {
        POINTS, VIEWS_COUNT, CLEAR_FILTERS
    }
}
