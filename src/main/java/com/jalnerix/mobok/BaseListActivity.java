package com.jalnerix.mobok;

/**
 * Base of the list screens. The overlays, footer, paging and load hooks they use are
 * BaseActivity's, which the other screens share.
 */
public abstract class BaseListActivity extends BaseActivity {
}
