/*
 * Fans each logging call out to a shared list of IJournal instances in the companion object, in
 * registration order. The list is seeded once from Journals.getJournals() and can change at
 * runtime through addJournal, removeJournal and clearJournals.
 */
package com.belnevio.sse.logging

/** Forwards every logging call to all registered journals. */
class Bio {

  companion object {
    /**
     * Insertion order is the order journals receive calls; when empty, every logging method does
     * nothing.
     */
    private val journals: MutableList<IJournal> = mutableListOf()

    /**
     * Runs once, on first use of the companion, so seeded journals are present before the first
     * logging call.
     */
    init {
      for (j in Journals.getJournals()) {
        addJournal(j)
      }
    }

    fun addJournal(journal: IJournal) {
      // Duplicates are kept, so a journal added twice receives each call twice.
      journals.add(journal)
    }

    fun removeJournal(journal: IJournal) {
      // MutableList.remove drops only the first equal entry, so a journal added twice stays
      // registered once.
      journals.remove(journal)
    }

    fun clearJournals() {
      // The init seeding does not rerun, so calls reach no journal until addJournal is used again.
      journals.clear()
    }

    fun d(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        // The spread operator forwards the caller's arguments as varargs rather than as a single
        // array argument.
        journal.d(message, *args)
      }
    }

    fun d(t: Throwable?) {
      for (journal in journals) {
        journal.d(t)
      }
    }

    fun e(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.e(message, *args)
      }
    }

    fun e(t: Throwable?) {
      for (journal in journals) {
        journal.e(t)
      }
    }

    fun i(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.i(message, *args)
      }
    }

    fun i(t: Throwable?) {
      for (journal in journals) {
        journal.i(t)
      }
    }

    fun log(
      priority: Int,
      tag: String?,
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        // Priority and tag pass through unchanged to every journal.
        journal.log(priority, tag, message, *args)
      }
    }

    fun log(
      priority: Int,
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.log(priority, message, *args)
      }
    }

    fun log(
      priority: Int,
      t: Throwable?,
    ) {
      for (journal in journals) {
        journal.log(priority, t)
      }
    }

    fun trace() {
      for (journal in journals) {
        journal.trace()
      }
    }

    fun v(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.v(message, *args)
      }
    }

    fun v(t: Throwable?) {
      for (journal in journals) {
        journal.v(t)
      }
    }

    fun w(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.w(message, *args)
      }
    }

    fun w(t: Throwable?) {
      for (journal in journals) {
        journal.w(t)
      }
    }

    fun wtf(
      message: String?,
      vararg args: Any?,
    ) {
      for (journal in journals) {
        journal.wtf(message, *args)
      }
    }

    fun wtf(t: Throwable?) {
      for (journal in journals) {
        journal.wtf(t)
      }
    }
  }
}
