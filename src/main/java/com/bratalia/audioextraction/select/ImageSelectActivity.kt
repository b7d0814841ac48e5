/*
 * Shows the device's media as a four-column grid, lets the user pick one or several items and
 * hands the picks back. initViews sets the title, toolbar and OK button from the config held by
 * SelectManager, then schedules the load 500 ms later. loadMedia asks MediaLoader for data inside
 * a main-thread coroutine and passes the result to updateList, which builds the grid on the first
 * data and afterwards only resubmits. Picks are tracked by ImageSelectListAdapter and leave
 * through returnSelectedData, either to the config's listener or as an activity result.
 */
package com.bratalia.audioextraction.select

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.soundkit.select.MediaResultListener
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.bratalia.audioextraction.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ImageSelectActivity : SelectBaseActivity() {
    private var adapter: ImageSelectListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var okText: TextView
    private lateinit var emptyImg: ImageView
    private var mediaLoadJob: Job? = null
    /**
     * Bound to the main thread, so the launched load starts there; onDestroy cancels the whole
     * scope.
     */
    private val loadScope = CoroutineScope(Dispatchers.Main)


    override fun getLayoutId(): Int {
        return R.layout.activity_select
    }

    override fun initViews() {
        val selectTitle = findViewById<TextView>(R.id.select_title)

        // Throws if SelectManager.start has not stored a config first.
        val config = SelectManager.getInstance().config!!
        if (config.mode == MediaTypeChecker.modeSingle()) {
            selectTitle.text = (resources.getString(R.string.select_title1))
        } else if (config.mode == MediaTypeChecker.modeMulti()) {
            selectTitle.text = (resources.getString(R.string.select_title2))
        } else {
            selectTitle.text = (resources.getString(R.string.select_title3))
        }


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onCancelClick(it)
        }
        recyclerView = findViewById(R.id.rv_list)
        okText = findViewById(R.id.ok_btn)
        emptyImg = findViewById<ImageView>(R.id.empty_img)

        // In single mode the OK button gets no handler; a tap on an item ends the choice through
        // the adapter's single-select callback instead.
        if (!config.isSingleMode) {
            okText.setOnClickListener {
                onOkClick(it)
            }
        }

        // 延迟加载媒体数据
        emptyImg.postDelayed({
            loadMediaDelayed()
        }, 500)
    }


    /**
     * Builds the entry effect for each cell: it grows from 10% to full size around its own centre
     * over 300 ms.
     */
    private fun createItemAnimation(): AnimationSet {
        val animationSet = AnimationSet(true)

        // 设置缩放动画
        val scaleAnimation: Animation = ScaleAnimation(
            0.1f, 1.0f,
            0.1f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.interpolator = DecelerateInterpolator()
        scaleAnimation.duration = 300
        animationSet.addAnimation(scaleAnimation)

        // 设置动画总时长
        animationSet.duration = 300

        return animationSet
    }


    /**
     * Null and empty lists both show the empty image and hide OK. Otherwise the layout manager,
     * animation and adapter are created only when the RecyclerView still lacks an adapter or
     * layout manager; later calls only resubmit the list, so the entrance animation plays once.
     */
    private fun updateList(recyclerView: RecyclerView, list: List<SelectMediaData>?) {
        val isEmpty = list == null || list.isEmpty()

        if (!isEmpty) {
            // 有内容 - 隐藏空视图
            emptyImg.visibility = View.GONE

            //判断单选&多选
            val config = SelectManager.getInstance().config
            if (!config!!.isSingleMode) {
                okText.visibility = View.VISIBLE
            } else {
                okText.visibility = View.INVISIBLE
            }


            // 首次加载或适配器为空时
            if (recyclerView.adapter == null || recyclerView.layoutManager == null) {
                // 创建动画
                val animationSet = createItemAnimation()

                // 设置动画控制器
                val animationController =
                    LayoutAnimationController(animationSet)
                // The delay is a fraction of the 300 ms animation, so each cell starts 30 ms after
                // the one before it.
                animationController.delay = 0.1f
                animationController.order = LayoutAnimationController.ORDER_NORMAL

                recyclerView.layoutAnimation = animationController

                val layoutManager = GridLayoutManager(applicationContext, 4, RecyclerView.VERTICAL, false)
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)

                val config = SelectManager.getInstance().config
                // Kept in the field because onOkClick and returnSelectedData read its selection.
                adapter = ImageSelectListAdapter(
                    config!!.isSingleMode,
                    config.maxCount,
                    object : ImageSelectListAdapter.OnSingleSelectListener {
                        override fun onSingleSelected() {
                            returnSelectedData()
                        }
                    })
                recyclerView.adapter = adapter

                // 初始提交列表
                adapter?.submitList(list)

                // 触发动画
                recyclerView.scheduleLayoutAnimation()
            } else {
                // 直接更新数据
                adapter?.submitList(list)
            }
        } else {
            // 无内容 - 显示空视图
            emptyImg.visibility = View.VISIBLE
            okText.visibility = View.INVISIBLE
        }
    }

    /**
     * 处理取消选择
     */
    private fun onCancelClick(view: View) {
        // The config's listener, if any, hears onCancel; with no listener the screen just closes.
        finish()
        SelectManager.getInstance().config?.listener?.onCancel()
    }

    /**
     *
     * 处理确认按钮点击
     */
    private fun onOkClick(view: View) {
        // 获取已选中的项目
        val selectedItems = adapter!!.selectedItems
        val selectedCount = selectedItems.size
        val config = SelectManager.getInstance().config!!

        // 验证是否满足最小选择要求
        if (selectedCount == 0 || selectedCount < config.minCount) {
            // 如果选择数量不足，显示提示
            Toast.makeText(
                applicationContext,
                "至少选择" + config.minCount + "个",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // 返回选中的数据
        returnSelectedData()
    }

    /**
     * 返回选中的数据
     */
    private fun returnSelectedData() {
        val config = SelectManager.getInstance().config
        val listener = config?.listener

        // A listener in the config takes precedence; without one the picks go back as an activity
        // result under the key selected_data_name.
        if (listener != null) {
            // 通过配置中的回调返回数据
            listener.onResult(adapter!!.selectedItems)
        } else {
            // 使用Intent返回数据
            val resultIntent =
                Intent().putParcelableArrayListExtra(
                    "selected_data_name",
                    adapter!!.selectedItems
                )
            setResult(Activity.RESULT_OK, resultIntent)
        }

        // 关闭Activity
        finish()
    }


    /**
     * 加载媒体数据，结果在主线程刷新列表
     */
    private fun loadMedia() {
        // Cancels an earlier load that is still running, so only the latest result reaches the
        // list.
        mediaLoadJob?.let {
            if (it.isActive) it.cancel()
        }
        mediaLoadJob = loadScope.launch {
            MediaLoader.getInstance(getApplicationContext()).loadMedia(-1L, object : MediaResultListener {
                override fun onResult(result: List<SelectMediaData>) {
                    // Keeps list updates on the main thread whichever thread MediaLoader reports
                    // from.
                    runOnUiThread {
                        updateList(recyclerView!!, result)
                    }

                }

                // An error shows the empty view, as an empty result does.
                override fun onError(msg: String) {
                    onResult(emptyList())
                }
            })

        }

    }


    /**
     * Target of the delayed call posted by initViews.
     */
    private fun loadMediaDelayed() {
        loadMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A load still running, or posted to start later, ends with the screen.
        loadScope.cancel()
    }
}
