// Stand-in for the Tencent GDT user-action SDK's privacy controller.
package com.qq.gdt.action

open class PrivateController {
    open fun isCanUsePhoneState(): Boolean = true
}
