/*
 * Turns the text in the edit field into a string of random animal sounds, with buttons to copy,
 * paste, clear, restore the last input and browse past results. The history of translated results
 * lives in historyList. It is read from SharedPreferences as a JSON list, and after each
 * translation the whole list is written back under the same key. The history dialog lists entries
 * newest first, and tapping one loads it into the edit field. The text from before the latest
 * translation is kept in lastOriginalText, in memory only.
 */
package com.pridenex.syyz.homepage

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.pridenex.syyz.R
import com.pridenex.syyz.base.EngineFragment
import com.pridenex.syyz.base.throttleClick
import com.pridenex.syyz.databinding.FragmentHomepageBinding
import java.util.Random

class HomePageFragment : EngineFragment<FragmentHomepageBinding>(R.layout.fragment_homepage) {

    /**
     * Translated results, oldest first, capped at 20 by saveToHistory; it mirrors the JSON stored
     * under "history".
     */
    private val historyList = mutableListOf<String>()
    /**
     * Input from just before the latest translation; empty means there is nothing to restore. Only
     * one level is kept, and each new translation overwrites it.
     */
    private var lastOriginalText = ""

    override fun initData() {
        loadHistory()
    }

    override fun initView() {
        binding.llCopy?.throttleClick {
            // A missing view or null text becomes "", which takes the empty-content branch.
            val content = binding.etContent?.text?.toString() ?: ""
            if (content.isNotEmpty()) {
                val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("label", content))
                Toast.makeText(requireContext(), "复制成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "内容为空", Toast.LENGTH_SHORT).show()
            }
        }
        binding.llPaste?.throttleClick {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = cm.primaryClip
            if (clip != null && clip.itemCount > 0) {
                // Only the first clip item is read, and it replaces the field's whole content.
                val pastedText = clip.getItemAt(0).text
                binding.etContent?.setText(pastedText)
            } else {
                Toast.makeText(requireContext(), "剪贴板为空", Toast.LENGTH_SHORT).show()
            }
        }
        binding.llClear?.throttleClick {
            binding.etContent?.setText("")
        }
        binding.llRoar?.throttleClick {
            val content = binding.etContent?.text?.toString() ?: ""
            if (content.isEmpty()) {
                Toast.makeText(requireContext(), "请输入内容", Toast.LENGTH_SHORT).show()
                return@throttleClick
            }
            // Any of these three characters stops the click before lastOriginalText is
            // overwritten, so the restore target is not replaced by a sound string.
            if (content.contains("嗷") || content.contains("呜") || content.contains("吼")) {
                Toast.makeText(requireContext(), "已经是兽音啦", Toast.LENGTH_SHORT).show()
                return@throttleClick
            }
            // Stored before the field is overwritten so restore can bring this input back.
            lastOriginalText = content
            val result = translateToAnimal(content)
            binding.etContent?.setText(result)
            // History stores the sound string, not the original text, so loading a history item
            // gives translated text.
            saveToHistory(result)
        }
        binding.llRestore?.throttleClick {
            if (lastOriginalText.isNotEmpty()) {
                binding.etContent?.setText(lastOriginalText)
                Toast.makeText(requireContext(), "还原成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "暂无还原内容", Toast.LENGTH_SHORT).show()
            }
        }
        binding.llHistory?.throttleClick {
            if (historyList.isEmpty()) {
                Toast.makeText(requireContext(), "暂无历史记录", Toast.LENGTH_SHORT).show()
            } else {
                showAdvancedHistoryDialog()
            }
        }
    }

    private fun showAdvancedHistoryDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_history, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        // A transparent window background lets the dialog layout's own background show instead of
        // the default frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val rv = view.findViewById<RecyclerView>(R.id.rv_history)
        val tvClose = view.findViewById<TextView>(R.id.tv_close)

        // The reversed copy shows the newest result first and is taken once, so the list stays
        // fixed while the dialog is open.
        val displayList = historyList.reversed()
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemView = layoutInflater.inflate(R.layout.item_history_dialog, parent, false)
                return HistoryViewHolder(itemView)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = displayList[position]
                holder as HistoryViewHolder
                holder.tvItem.text = item
                holder.view.setOnClickListener {
                    // Loading an entry replaces the field's content but leaves lastOriginalText
                    // unchanged.
                    binding.etContent?.setText(item)
                    dialog.dismiss()
                    Toast.makeText(requireContext(), "已加载所选翻译", Toast.LENGTH_SHORT).show()
                }
            }
            override fun getItemCount(): Int = displayList.size
            inner class HistoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val tvItem: TextView = itemView.findViewById(R.id.tv_history_item)
            }
        }
        tvClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Each input character becomes a random sound; the result cannot be decoded, restore uses lastOriginalText.
    private fun translateToAnimal(text: String): String {
        val animalWords = arrayOf("嗷", "呜", "吼", "咔", "嘶")
        val random = Random()
        // The result is wrapped in tildes. For example, "ab" yields "~", two random sounds, then
        // "~", such as "~吼咔~". forEach walks UTF-16 chars, so a character stored as a surrogate
        // pair gets two sounds.
        val result = StringBuilder("~")
        text.forEach { char ->
            val word = animalWords[random.nextInt(animalWords.size)]
            result.append(word)
        }
        result.append("~")
        return result.toString()
    }

    private fun loadHistory() {
        val sp = requireContext().getSharedPreferences("animal_history", Context.MODE_PRIVATE)
        // A missing key returns "", which skips parsing and leaves historyList as it was.
        val json = sp.getString("history", "")
        if (!json.isNullOrEmpty()) {
            val type: java.lang.reflect.Type = object : TypeToken<List<String>>() {}.type
            // Clearing first makes a repeated load replace the entries rather than duplicate them.
            historyList.clear()
            historyList.addAll(GsonUtils.fromJson<List<String>>(json, type))
        }
    }

    private fun saveToHistory(text: String) {
        historyList.add(text)
        // At most one entry is removed per call, so a list that starts at 20 stays at 20, with the
        // oldest result dropped.
        if (historyList.size > 20) historyList.removeAt(0)
        val sp = requireContext().getSharedPreferences("animal_history", Context.MODE_PRIVATE)
        // The whole list is reserialized on every save; apply commits in memory at once and writes
        // to disk in the background.
        sp.edit().putString("history", GsonUtils.toJson(historyList)).apply()
    }
}
