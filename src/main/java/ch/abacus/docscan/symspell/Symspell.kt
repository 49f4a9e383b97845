/*
 * Wraps a native SymSpell spelling-correction engine through JNI, keeping the engine's native
 * handle as a Long in symSpellp and forwarding each call with it. The usual flow is to add
 * dictionary terms, call lookUp to get a native results handle, read the count, strings and
 * distances from that handle, then release it with deleteSpellResults. close frees the engine
 * itself. The companion object hands out one shared instance.
 */
package ch.abacus.docscan.symspell

class Symspell {

    companion object {
        private var sharedInstance:Symspell? = null

        /**
         * Creates the shared instance on first access and returns that same object on every later
         * access.
         */
        val instance: Symspell
        get() {
            if(sharedInstance == null) {
                sharedInstance = Symspell()
            }
            return sharedInstance!!
        }
    }

    /**
     * Native engine handle passed to every engine-level call; after close it still holds the freed
     * value.
     */
    var symSpellp:Long = cNewSymspell()

    var welcomeMessage:String = "No Hello"

    init {
        welcomeMessage = SymspellTest()
        symSpellp = cNewSymspell()
        welcomeMessage = SymspellTest()
    }

    /**
     * Frees the native engine; the shared instance keeps pointing at this object afterwards.
     */
    fun close() {
        cDeleteSymSpell(symSpellp)
    }

    fun addDictEntry(term: String) {
        cCreateDictionaryEntry(symSpellp, term)
    }

    /**
     * Returns a handle to a native result list; it stays allocated until passed to
     * deleteSpellResults.
     */
    fun lookUp(text:String):Long {
        return cLookup(symSpellp, text)
    }

    fun numberOfResults(symSpellResults:Long): Long {
        return cNumberOfResults(symSpellResults)
    }

    /**
     * Returns a handle to one suggestion inside the result list, for use with
     * stringForSuggestionItem and distForSuggestionItem.
     */
    fun suggestionItemAtIndex(symSpellResults:Long, index:Long): Long {
        return cSuggestionItemAtIndex(symSpellResults, index)
    }

    fun stringForSuggestionItemAtIndex(symSpellResults:Long, index:Long): String {
        return cStringForSuggestionItemAtIndex(symSpellResults, index)
    }

    fun stringForSuggestionItem(symSpellResult:Long):String {
        return cStringForSuggestionItem(symSpellResult)
    }

    fun distForSuggestionItem(symSpellResult:Long): Long {
        return cDistForSuggestionItem(symSpellResult)
    }

    /**
     * Frees a result list from lookUp; item handles taken from it should not be used afterwards.
     */
    fun deleteSpellResults(symSpellResults:Long) {
        cDeleteSpellResults(symSpellResults)
    }

    external fun SymspellTest():String

    private external fun cNewSymspell():Long
    private external fun cDeleteSymSpell(symSpell:Long):Long
    private external fun cCreateDictionaryEntry(symSpell:Long, entry:String):Long
    private external fun cLookup(symSpell:Long, sequence:String):Long
    private external fun cNumberOfResults(simSpellResult:Long):Long
    private external fun cSuggestionItemAtIndex(simSpellResults:Long, index:Long):Long

    private external fun cStringForSuggestionItemAtIndex(symSpellResults:Long, index:Long):String
    private external fun cStringForSuggestionItem(suggestItm:Long):String
    private external fun cDistForSuggestionItem(suggestItm:Long):Long
    private external fun cDeleteSpellResults(symSpellResults:Long)

}
