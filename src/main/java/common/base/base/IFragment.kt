package common.base.base

/**
 * desc  : fragment生命周期
 */
interface IFragment:IView {

}
