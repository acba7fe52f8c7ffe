package com.landevio.mppolicybay.base;

/**
 * 所有View的基接口，不需要定义任何方法及属性。
 * <p>
 * 这里的"所有View"指的是所有功能模块的自定义View，并不包含使用Android SDK中现成的View，
 * 自定义的View都要继承该接口，并和Presenter约定同样的入口参数。
 */
public interface IView {
}
