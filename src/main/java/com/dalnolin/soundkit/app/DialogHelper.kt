/*
 * Builds and shows the app's custom dialogs, a text input, a confirm box, a progress box and a
 * format picker, plus a bottom pop-up menu. Each dialog method inflates its layout, wires button
 * clicks to private handlers that call the caller's listener interface, stores the new AlertDialog
 * in the one shared dialog field and shows it centred through showDialogCentered. dismissDialog
 * closes whatever that field holds, so only the most recently shown dialog can be closed through
 * this object. The pop-up menu keeps its own field and is closed by its option handlers.
 */
package com.dalnolin.soundkit.app

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bratalia.audioextraction.R
import kotlin.jvm.internal.Ref

/**
 * 对话框辅助类
 *
 * 统一管理项目中自定义对话框的显示逻辑。
 */
object DialogHelper {

    // ==================== 输入对话框 ====================

    private var dialog: android.app.AlertDialog? = null

    /**
     * 显示文本输入对话框
     *
     * @param context 上下文
     * @param defaultName 默认值，为 null 时显示 hint
     * @param clickListener 输入确认回调
     */
    fun showInputDialog(
        context: Context,
        defaultName: String?,
        clickListener: TextListener
    ) {
        val builder = android.app.AlertDialog.Builder(context, R.style.Dialog)
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_input, null, false)
        val nameInput: EditText = view.findViewById(R.id.input_name)
        val cancelButton: Button = view.findViewById(R.id.cancel_button)
        val confirmButton: Button = view.findViewById(R.id.confirm_button)
        // With a default name the field starts filled and its text is selected later, so typing
        // replaces it; with null only the hint shows.
        if (defaultName != null) {
            nameInput.setText(defaultName)
        } else {
            nameInput.hint = "请输入名称"
        }
        // Confirm only hands the text to the listener and leaves the dialog open, so the caller
        // closes it with dismissDialog, for example once the name has been accepted.
        confirmButton.setOnClickListener { onInputConfirm(clickListener, nameInput, it) }
        cancelButton.setOnClickListener {
            onInputCancel(
                it
            )
        }
        dialog = builder.setView(view).create()
        // Outside taps do not close it, while the back key still can, since setCancelable keeps
        // the AlertDialog default of true here.
        dialog!!.setCanceledOnTouchOutside(false)
        showDialogCentered()
        try {
            // The focus and keyboard request is posted 300 milliseconds later so it runs after
            // showDialogCentered has put the dialog on screen; the try block drops any exception
            // thrown while posting.
            nameInput.postDelayed({ focusAndShowKeyboard(nameInput, defaultName) }, 300)
        } catch (e: Exception) {
        }
    }

    private fun focusAndShowKeyboard(nameInput: EditText, defaultName: String?) {
        nameInput.requestFocus()
        nameInput.isFocusableInTouchMode = true
        if (defaultName != null) {
            nameInput.selectAll()
        }
        nameInput.requestFocus()
        val imm: InputMethodManager =
            nameInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(nameInput, 0)
    }

    private fun onInputConfirm(listener: TextListener, nameInput: EditText, view: View?) {
        // Newlines are removed before the text is passed on, so "a\nb" arrives as "ab".
        listener.onTextConfirmed(nameInput.text.toString().replace("\n", ""))
    }

    private fun onInputCancel(view: View?) {
        dismissDialog()
    }

    // ==================== 确认对话框 ====================

    /**
     * 显示通用确认对话框
     *
     * @param context 上下文
     * @param cancelable 是否可以点击外部关闭
     * @param titleText 标题文本
     * @param messageText 提示内容
     * @param okText 确认按钮文本
     * @param noText 取消按钮文本，为空字符串时隐藏取消按钮
     * @param clickListener 确认回调
     */
    fun showConfirmDialog(
        context: Context, cancelable: Boolean,
        titleText: String, messageText: String,
        okText: String, noText: String,
        clickListener: ConfirmListener
    ) {
        val builder = android.app.AlertDialog.Builder(context, R.style.Dialog)
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null, false)
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val confirmButton: Button = view.findViewById(R.id.btn_yes)
        val cancelButton: Button = view.findViewById(R.id.btn_no)
        val contentView: TextView = view.findViewById(R.id.tv_message)
        titleView.text = titleText
        contentView.text = messageText
        confirmButton.text = okText
        // An empty noText hides the cancel button with INVISIBLE rather than GONE, so the button
        // still takes its place in the layout; any other text is shown on it.
        if (noText != "") {
            cancelButton.text = noText
        } else {
            cancelButton.visibility = View.INVISIBLE
        }
        confirmButton.setOnClickListener { onConfirmClicked(clickListener, it) }
        cancelButton.setOnClickListener { onCancelClicked(it) }
        dialog = builder.setView(view).create()
        // Here cancelable governs both outside taps and the back key.
        dialog!!.setCanceledOnTouchOutside(cancelable)
        dialog!!.setCancelable(cancelable)
        showDialogCentered()
    }

    private fun onConfirmClicked(listener: ConfirmListener, view: View?) {
        // The dialog is dismissed before the listener runs: dismissDialog clears the shared field,
        // so if onConfirm opens another dialog through this object, that new one is stored and
        // stays shown; in the reverse order the new dialog would be the one dismissed.
        dismissDialog()
        listener.onConfirm()
    }

    private fun onCancelClicked(view: View?) {
        dismissDialog()
    }

    // ==================== 进度对话框 ====================

    /**
     * 显示进度对话框（带可选取消按钮）
     *
     * @param context 上下文
     * @param showCancel 是否显示取消按钮
     * @param msg 提示文本
     * @param listener 取消按钮点击回调
     * @return 进度条 ProgressBar 引用（用于外部控制进度可见性）
     */
    fun showProgressDialog(
        context: Context,
        showCancel: Boolean,
        msg: String,
        listener: View.OnClickListener?
    ): ProgressBar {
        val builder = android.app.AlertDialog.Builder(context, R.style.Dialog)
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false)
        val contentView: TextView = view.findViewById(R.id.tv_content)
        val progress: ProgressBar = view.findViewById(R.id.progress)
        val cancelLabel: TextView = view.findViewById(R.id.tv_cancel)
        // The cancel label is only shown or hidden here; this code does not close the dialog when
        // it is clicked, so the caller's listener has to call dismissDialog itself.
        if (showCancel) {
            cancelLabel.visibility = View.VISIBLE
        } else {
            cancelLabel.visibility = View.GONE
        }
        if (listener != null) {
            cancelLabel.setOnClickListener(listener)
        }
        progress.visibility = View.VISIBLE
        contentView.text = msg
        dialog = builder.setView(view).create()
        dialog!!.setCanceledOnTouchOutside(false)
        // Neither back nor outside taps close the progress dialog; it stays until dismissDialog is
        // called.
        dialog!!.setCancelable(false)
        showDialogCentered()
        // The bar is returned so the caller can change its visibility while the dialog is up.
        return progress
    }

    // ==================== 格式选择对话框 ====================

    /**
     * 显示格式选择对话框
     *
     * 格式标识码：0 mp3，1 aac，2 m4a，3 flac，4 wav
     *
     * @param context 上下文
     * @param oldType 原始格式名称，用于隐藏当前格式选项
     * @param cancelable 为 false 时隐藏与原始格式相同的选项
     * @param listener 格式选择回调
     */
    fun showFormatDialog(
        context: Context,
        oldType: String,
        cancelable: Boolean,
        listener: FormatListener
    ) {
        // Ref holders let the click lambdas share and change the chosen format code and the
        // highlighted button; -1 means nothing has been chosen yet.
        val mode = Ref.IntRef() //记录格式
        mode.element = -1
        val oldView = Ref.ObjectRef<View?>()
        val builder = android.app.AlertDialog.Builder(context, R.style.Dialog)
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_formats, null, false)
        val cancelButton: Button = view.findViewById(R.id.btn_cancel)
        val confirmButton: Button = view.findViewById(R.id.btn_confirm)
        val mp3Button: Button = view.findViewById(R.id.btn_mp3)
        val aacButton: Button = view.findViewById(R.id.btn_aac)
        val m4aButton: Button = view.findViewById(R.id.btn_m4a)
        val flacButton: Button = view.findViewById(R.id.btn_flac)
        val wavButton: Button = view.findViewById(R.id.btn_wav)
        cancelButton.setOnClickListener { onDismissClicked(it) }
        confirmButton.setOnClickListener { onFormatConfirm(mode, context, listener, it) }
        // cancelable only decides whether the button for the current format is hidden; the cancel
        // flags of this dialog are not set here. Example: cancelable false with oldType "flac"
        // hides the flac button so only the other four can be picked; an oldType matching none of
        // the five hides nothing.
        if (!cancelable) {
            when (oldType) {
                "mp3" -> {
                    mp3Button.visibility = View.GONE
                }

                "aac" -> {
                    aacButton.visibility = View.GONE
                }

                "m4a" -> {
                    m4aButton.visibility = View.GONE
                }

                "flac" -> {
                    flacButton.visibility = View.GONE
                }

                "wav" -> {
                    wavButton.visibility = View.GONE
                }

                else -> {}
            }
        }
        mp3Button.setOnClickListener { onSelectMp3(mode, oldView, it) }
        aacButton.setOnClickListener { onSelectAac(mode, oldView, it) }
        m4aButton.setOnClickListener { onSelectM4a(mode, oldView, it) }
        flacButton.setOnClickListener { onSelectFlac(mode, oldView, it) }
        wavButton.setOnClickListener { onSelectWav(mode, oldView, it) }
        dialog = builder.setView(view).create()
        showDialogCentered()
    }

    private fun onDismissClicked(view: View?) {
        dismissDialog()
    }

    private fun onFormatConfirm(
        mode: Ref.IntRef,
        context: Context,
        listener: FormatListener,
        view: View?
    ) {
        // Confirming with no format picked only shows a toast and keeps the dialog open; otherwise
        // the dialog is closed before the code is passed on.
        if (mode.element == -1) {
            Toast.makeText(context.applicationContext, "请选择格式", Toast.LENGTH_SHORT).show()
        } else {
            dismissDialog()
            listener.onFormatSelected(mode.element)
        }
    }

    /**
     * Each select handler stores its code (mp3 0, aac 1, m4a 2, flac 3, wav 4), highlights the
     * tapped button and resets the previous one. Example: tapping aac then flac leaves mode 3 with
     * flac highlighted and aac reset; tapping flac again only re-applies its highlight, since it
     * is already the last view.
     */
    private fun onSelectMp3(mode: Ref.IntRef, lastView: Ref.ObjectRef<View?>, view: View) {
        mode.element = 0
        view.setBackgroundResource(R.drawable.shape_format_select)
        if (lastView.element != view) {
            lastView.element?.setBackgroundResource(R.drawable.shape_format_un_select)
            lastView.element = view
        }
    }

    private fun onSelectAac(mode: Ref.IntRef, lastView: Ref.ObjectRef<View?>, view: View) {
        mode.element = 1
        view.setBackgroundResource(R.drawable.shape_format_select)
        if (lastView.element != view) {
            lastView.element?.setBackgroundResource(R.drawable.shape_format_un_select)
            lastView.element = view
        }
    }

    private fun onSelectFlac(mode: Ref.IntRef, lastView: Ref.ObjectRef<View?>, view: View) {
        mode.element = 3
        view.setBackgroundResource(R.drawable.shape_format_select)
        if (lastView.element != view) {
            lastView.element?.setBackgroundResource(R.drawable.shape_format_un_select)
            lastView.element = view
        }
    }

    private fun onSelectM4a(mode: Ref.IntRef, lastView: Ref.ObjectRef<View?>, view: View) {
        mode.element = 2
        view.setBackgroundResource(R.drawable.shape_format_select)
        if (lastView.element != view) {
            lastView.element?.setBackgroundResource(R.drawable.shape_format_un_select)
            lastView.element = view
        }
    }

    private fun onSelectWav(mode: Ref.IntRef, lastView: Ref.ObjectRef<View?>, view: View) {
        mode.element = 4
        view.setBackgroundResource(R.drawable.shape_format_select)
        if (lastView.element != view) {
            lastView.element?.setBackgroundResource(R.drawable.shape_format_un_select)
            lastView.element = view
        }
    }

    // ==================== 弹窗菜单 ====================

    private var popupWindow: PopupWindow? = null

    /**
     * 显示底部弹出菜单（多功能选择）
     * 菜单正在显示时不重复弹出
     *
     * @param v 锚点 View
     * @param listener 菜单选项回调
     */
    fun showPopupMenu(v: View, listener: PopupListener) {
        // A second call while the menu is showing returns at once, so menus are never stacked.
        if (popupWindow != null && popupWindow!!.isShowing) {
            return
        }
        val view: View =
            LayoutInflater.from(v.context).inflate(R.layout.popupwindow_functions, null, false)
        // Passing true for focusable lets the menu window take key input, so the back key closes
        // it.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Layout ids map to actions as e to format change, b to edit, a to rename, d to share and
        // c to delete.
        view.findViewById<View>(R.id.option_e).setOnClickListener { onPopupChangeFormat(listener, it) }
        view.findViewById<View>(R.id.option_b).setOnClickListener { onPopupEdit(listener, it) }
        view.findViewById<View>(R.id.option_a).setOnClickListener { onPopupRename(listener, it) }
        view.findViewById<View>(R.id.option_d).setOnClickListener { onPopupShare(listener, it) }
        view.findViewById<View>(R.id.option_c).setOnClickListener { onPopupDelete(listener, it) }
        popupWindow!!.animationStyle = R.style.FunctionStyle
        popupWindow!!.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    private fun onPopupChangeFormat(listener: PopupListener, view: View?) {
        // Each option closes the menu before calling its listener method, so the listener can
        // already show a dialog or call showPopupMenu again without hitting the isShowing check.
        popupWindow!!.dismiss()
        listener.onChangeFormat()
    }

    private fun onPopupEdit(listener: PopupListener, view: View?) {
        popupWindow!!.dismiss()
        listener.onEdit()
    }

    private fun onPopupRename(listener: PopupListener, view: View?) {
        popupWindow!!.dismiss()
        listener.onRename()
    }

    private fun onPopupShare(listener: PopupListener, view: View?) {
        popupWindow!!.dismiss()
        listener.onShare()
    }

    private fun onPopupDelete(listener: PopupListener, view: View?) {
        popupWindow!!.dismiss()
        listener.onDelete()
    }

    // ==================== 工具方法 ====================

    /**
     * 关闭当前显示的对话框
     *
     * 安全关闭，检查对话框是否正在显示
     */
    fun dismissDialog() {
        try {
            // Only a showing dialog is dismissed; the reference is cleared either way, so a dialog
            // closed by back or an outside tap is not kept. Exceptions from dismiss are printed,
            // not thrown.
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialogCentered() {
        // Width, height and centre gravity are applied to the window before show; the calling
        // method must have stored the new dialog in the field first.
        val window = dialog!!.window
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = params
        dialog!!.show()
    }

    // ==================== 回调接口 ====================

    interface ConfirmListener {
        /**
         * Called only after the confirm dialog has been dismissed.
         */
        fun onConfirm()
    }

    /**
     * 格式选择回调接口
     */
    interface FormatListener {

        /**
         * 当用户选择格式后触发
         *
         * @param format 所选格式的标识码
         */
        fun onFormatSelected(format: Int)
    }

    /**
     * 文本输入回调接口
     */
    interface TextListener {

        /**
         * 当用户确认输入后触发
         *
         * @param text 输入的文本内容
         */
        fun onTextConfirmed(text: String)
    }

    /**
     * Each method matches one option of the pop-up menu and runs after the menu has been
     * dismissed.
     */
    interface PopupListener {
        fun onRename()
        fun onEdit()
        fun onDelete()
        fun onShare()
        fun onChangeFormat()
    }
}
