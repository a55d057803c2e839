/*
 * Shows a fixed list of eight pet-care classes, with the first in a featured header view and the
 * other seven in a vertical RecyclerView. initView sets the list's layout manager, then initData
 * rebuilds the items, fills the header, attaches the adapter and, depending on
 * SerialConfig.adFlag, either shows and requests a feed ad or hides its container. Tapping the
 * header or any row opens ClassDetailActivity with that item's title, description and image
 * resource.
 */
package com.pridenex.syyz.performance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridenex.syyz.R
import com.pridenex.syyz.ad.AdUtil
import com.pridenex.syyz.base.EngineFragment
import com.pridenex.syyz.databinding.FragmentClassBinding
import com.pridenex.syyz.splash.SerialConfig

class ClassFragment : EngineFragment<FragmentClassBinding>(R.layout.fragment_class) {

    /**
     * Cleared and refilled on every initData call so repeated calls don't duplicate entries; the
     * adapter reads a view of it.
     */
    private val dataList = mutableListOf<ClassInfoItem>()

    override fun initView() {
        binding.rvClass?.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun initData() {
        dataList.clear()
        dataList.add(ClassInfoItem("狗狗美容全攻略", "从洗澡到修剪毛发，全面解析狗狗美容的每一个细节，让你的爱犬焕发迷人光彩。", R.mipmap.class1))
        dataList.add(ClassInfoItem("猫咪营养搭配指南", "科学喂养猫咪，了解不同阶段的营养需求，为你的猫咪制定专属饮食计划。", R.mipmap.class2))
        dataList.add(ClassInfoItem("鹦鹉训练技巧分享", "教你如何与鹦鹉建立信任关系，通过正向鼓励训练培养出聪明听话的宠物鸟。", R.mipmap.class3))
        dataList.add(ClassInfoItem("兔子常见疾病预防", "识别兔子健康问题的早期信号，掌握日常护理重点，保障宠物兔的健康成长。", R.mipmap.class4))
        dataList.add(ClassInfoItem("水族箱清洁维护技巧", "定期清洗与水质管理是保持鱼健康的关键，学习专业水族箱维护方法。", R.mipmap.class5))
        dataList.add(ClassInfoItem("小仓鼠的运动需求", "了解仓鼠的活动习性，为它们提供合适的运动器材和活动空间，保持健康活力。", R.mipmap.class6))
        dataList.add(ClassInfoItem("爬虫类宠物栖息地布置", "为蜥蜴、蛇类等爬虫宠物打造适宜的生活环境，模拟自然栖息条件。", R.mipmap.class7))
        dataList.add(ClassInfoItem("豚鼠毛发护理要点", "定期梳理和清洁豚鼠的毛发，预防皮肤病，让它们看起来更加可爱迷人。", R.mipmap.class8))
        if (dataList.isNotEmpty()) {
            // The first item fills the featured header inside llFunction, found by the same view
            // ids that the list rows use.
            val funcItem = dataList[0]
            binding.llFunction.findViewById<ImageView>(R.id.iv_cover).setImageResource(funcItem.imgRes)
            binding.llFunction.findViewById<TextView>(R.id.tv_title).text = funcItem.title
            binding.llFunction.findViewById<TextView>(R.id.tv_desc).text = funcItem.desc
            binding.llFunction.setOnClickListener {
                // 跳转到详情页面
                ClassDetailActivity.start(
                    requireContext(),
                    funcItem.title,
                    funcItem.desc,
                    funcItem.imgRes
                )
            }

            // subList is a view backed by dataList, not a copy; with eight items it spans indices
            // 1 to 7, so the adapter gets seven rows.
            val restList = if (dataList.size > 1) dataList.subList(1, dataList.size) else mutableListOf()
            binding.rvClass?.adapter = ClassAdapter(restList)
        }


        // Old ad views are removed first so a repeated initData doesn't stack ads; only an adFlag
        // of 1 shows the container and requests an ad, and any other value hides it.
        binding.feedContainer.removeAllViews()
        if (SerialConfig.adFlag==1){
            binding.feedContainer.visibility=View.VISIBLE
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer )
        }else{
            binding.feedContainer.visibility=View.GONE
        }

    }

    /**
     * Inner so that row click handlers can call the fragment's requireContext.
     */
    inner class ClassAdapter(private val list: List<ClassInfoItem>) : RecyclerView.Adapter<ClassAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.ivCover.setImageResource(item.imgRes)
            holder.tvTitle.text = item.title
            holder.tvDesc.text = item.desc

            // Set on every bind because recycled holders move between positions, so each click
            // must use the item bound at that moment.
            holder.itemView.setOnClickListener {
                // 跳转到详情页面
                ClassDetailActivity.start(requireContext(), item.title, item.desc, item.imgRes)
            }
        }

        override fun getItemCount(): Int = list.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivCover: ImageView = view.findViewById(R.id.iv_cover)
            val tvTitle: TextView = view.findViewById(R.id.tv_title)
            val tvDesc: TextView = view.findViewById(R.id.tv_desc)
        }
    }
}
