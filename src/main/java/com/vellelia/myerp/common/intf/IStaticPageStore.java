package com.vellelia.myerp.common.intf;

/**
 * Store of generated static web pages, set with the "intf.IStaticPageStore" key.
 */
public interface IStaticPageStore {
}
