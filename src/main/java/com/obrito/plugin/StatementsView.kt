/*
 * Shows a list of statement entries or, when there are none, a message panel, inside a constraint
 * layout built from a layout resource. Construction inflates the views, applies theme colors,
 * reads the empty-list text from config and attaches an inner adapter to the recycler. Callers
 * push data through updateStatements or a custom message through setMessageText. Both switch
 * between the message view and the statement group so that one shows and the other is gone.
 * Tapping a row looks up that row's statement and passes it to the listener.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class StatementsView(context: Context, private val sypi: SypiSdk, private val styleService: ConfigManager) : ConstraintLayout(context) {
    private var statementsList: RecyclerView? = null
    private lateinit var groupStatements: Group
    private lateinit var tvMessageBody: TextView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var adapter: StatementsAdapter? = null

    /**
     * Filled from config in applyStyles and shown by showMessageBody when an empty list arrives.
     */
    private var noStatementsMessage = ""

    /**
     * Holds the text last put in the message view by showMessageBody or setMessageText. It is the
     * raw string, without the bold or size styling.
     */
    var statementMessageText = ""
    /**
     * Receives the statement of a tapped row. While it is null, taps do nothing.
     */
    var listener: OnResultListener? = null

    /**
     * initViews must run first: applyStyles looks up views that only exist after inflation, and
     * setupRecyclerView needs the lateinit layout manager and the found recycler.
     */
    init {
        initViews()
        applyStyles()
        setupRecyclerView()
    }

    private fun showMessageBody() {
        tvMessageBody.text = noStatementsMessage
        statementMessageText = noStatementsMessage
        tvMessageBody.visibility = View.VISIBLE
        groupStatements.visibility = View.GONE
    }

    private fun showStatementList() {
        tvMessageBody.visibility = View.GONE
        groupStatements.visibility = View.VISIBLE
    }

    private fun applyStyles() {
        val themeStyler = styleService.styles
        themeStyler.applyBackground(this)
        themeStyler.applyQuaternaryBackgroundColor(findViewById(R.id.backgroundStart))
        themeStyler.applyQuaternaryBackgroundColor(findViewById(R.id.backgroundEnd))
        noStatementsMessage =
            styleService.getContent("activity", "pdfStatement", "noStatements").value
    }

    private fun setupRecyclerView() {
        adapter = StatementsAdapter()
        statementsList?.let {
            it.adapter = adapter
            it.layoutManager = linearLayoutManager
            it.isNestedScrollingEnabled = true
        }
    }

    private fun initViews() {
        inflate(context, R.layout.sypi_statements, this)
        linearLayoutManager = LinearLayoutManager(context)
        tvMessageBody = findViewById(R.id.tvMessageBody)
        statementsList = findViewById(R.id.statementsList)
        groupStatements = findViewById(R.id.groupStatements)
    }

    fun updateStatements(deliveryType: StatementDeliveryType?, statementsList: List<StatementInfo.StatementDetail>) {
        // An empty list shows the message unless the type is PAPER, and a null type counts as not
        // PAPER. An empty PAPER list shows the empty statement group instead.
        if (statementsList.isEmpty() && deliveryType != StatementDeliveryType.PAPER) {
            showMessageBody()
        } else {
            showStatementList()
            adapter?.setStatements(statementsList)
        }
    }

    fun setMessageText(text: String?) {
        text?.also {
            // For "Hello there. More text.", split gives three parts. firstSentence is "Hello
            // there." (11 + 1 chars) and otherSentences is " More text.". Text with no period goes
            // to the plain branch.
            val sentences = text.split(".")
            if (sentences.size > 1) {
                // The first sentence is shown bold and enlarged
                val firstSentence = text.substring(0, sentences[0].length + 1)
                val otherSentences = text.substring(firstSentence.length, text.length)
                // Two line breaks go in only when the rest has no line break of its own. Either
                // way the message starts with firstSentence, so the span range below is valid.
                val message = if (!otherSentences.trim().contains("\n")) {
                    "$firstSentence\n\n$otherSentences"
                } else {
                    text
                }
                val formattedMessage = SpannableString(message)
                formattedMessage.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    firstSentence.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                formattedMessage.setSpan(
                    RelativeSizeSpan(1.3f),
                    0,
                    firstSentence.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // The base appearance covers the whole view. The spans then make only the first
                // sentence bold and 1.3 times larger.
                tvMessageBody.setTextAppearance(R.style.sypi_h2_normal)
                tvMessageBody.text = formattedMessage
            } else {
                tvMessageBody.text = text
            }
            statementMessageText = text
        }
        // Runs even when text is null, so the message view shows with its previous text.
        tvMessageBody.visibility = View.VISIBLE
        groupStatements.visibility = View.GONE
    }

    private inner class StatementsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * There is a single view type, so every row comes from the same layout.
         */
        private val itemViewType = 1
        private var statements: List<StatementInfo.StatementDetail> = emptyList()

        override fun getItemCount(): Int = statements.size

        override fun getItemViewType(position: Int): Int = itemViewType

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? StatementViewHolder)?.bind(statements[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.sypi_statement_date_range_item, parent, false)
            return StatementViewHolder(v)
        }

        private fun getStatementAt(position: Int): StatementInfo.StatementDetail {
            return statements[position]
        }

        fun setStatements(statementsList: List<StatementInfo.StatementDetail>) {
            // The list is swapped under the adapter's lock, and observers are notified after the
            // lock is released.
            synchronized(this) {
                statements = emptyList()
                statements = statementsList
            }
            notifyDataSetChanged()
        }

        private inner class StatementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val dateRangeView: TextView

            init {
                // The listener is attached once per holder. The row is resolved at click time from
                // layoutPosition, so a recycled holder reports the row it now shows.
                itemView.setOnClickListener { view: View ->
                    onItemClick(this@StatementsAdapter, this, this@StatementsView, view)
                }
                dateRangeView = itemView.findViewById(R.id.statementDateRange)
                dateRangeView.setTextColor(styleService.styles.primaryColor)
            }

            fun bind(statementDetail: StatementInfo.StatementDetail?) {
                dateRangeView.text = statementDetail?.label
            }

            private fun onItemClick(
                adapter: StatementsAdapter,
                holder: StatementViewHolder,
                statementWithSchedule: StatementsView,
                view: View
            ) {
                val statement = adapter.getStatementAt(holder.layoutPosition)
                statementWithSchedule.listener?.onResult(statement)
            }
        }
    }
}
