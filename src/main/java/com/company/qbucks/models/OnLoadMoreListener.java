package com.company.qbucks.models;

/**
 * Takes no arguments, so implementers must track which page or offset to fetch next themselves.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
