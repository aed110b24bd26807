package com.evdeza.widget.irecyclerview;

/**
 * Classes must implement this interface if they want to support setting
 * refresh trigger such as HeaderView or FooterView.
 */
public interface RefreshTrigger {

    /**
     * Every method must be implemented; a view without feedback may leave them empty.
     */
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    void onRelease();

    void onComplete();

    void onReset();
}
