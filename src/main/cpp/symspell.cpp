// The SymSpell half of the JNI library "native" that ch.abacus.docscan.symspell.Symspell binds to (the
// first commit held only the Kotlin side). A symmetric-delete spelling corrector: every dictionary term's
// deletes (within the maximum edit distance, over its first prefixLength characters) index the term;
// a lookup generates the deletes of the input and checks the terms they index with the optimal string
// alignment (restricted Damerau-Levenshtein) distance. Lookups return every suggestion within the
// maximum edit distance (verbosity "All"), closest first. Strings are kept as UTF-16, as Java has them.

#include <jni.h>

#include <algorithm>
#include <cstdint>
#include <mutex>
#include <string>
#include <unordered_map>
#include <unordered_set>
#include <vector>

namespace {

using Str = std::u16string;

struct SuggestItem {
    Str term;
    int64_t distance;
    int64_t count;
};

typedef std::vector<SuggestItem> SuggestResults;

// Optimal string alignment distance; -1 when it exceeds maxDistance.
int osaDistance(const Str& a, const Str& b, int maxDistance) {
    const size_t n = a.size(), m = b.size();
    if ((n > m ? n - m : m - n) > static_cast<size_t>(maxDistance)) return -1;
    std::vector<std::vector<int>> d(n + 1, std::vector<int>(m + 1));
    for (size_t i = 0; i <= n; ++i) d[i][0] = static_cast<int>(i);
    for (size_t j = 0; j <= m; ++j) d[0][j] = static_cast<int>(j);
    for (size_t i = 1; i <= n; ++i) {
        for (size_t j = 1; j <= m; ++j) {
            int cost = a[i - 1] == b[j - 1] ? 0 : 1;
            int v = std::min({d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + cost});
            if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) v = std::min(v, d[i - 2][j - 2] + 1);
            d[i][j] = v;
        }
    }
    return d[n][m] <= maxDistance ? d[n][m] : -1;
}

class SymSpell {
public:
    explicit SymSpell(int maxEditDistance = 2, int prefixLength = 7)
        : maxEditDistance_(maxEditDistance), prefixLength_(prefixLength) {}

    // Adds a term (or counts it once more); true when the term is new.
    bool createDictionaryEntry(const Str& term) {
        std::lock_guard<std::mutex> lock(mutex_);
        auto it = words_.find(term);
        if (it != words_.end()) {
            ++it->second;
            return false;
        }
        words_.emplace(term, 1);
        maxWordLength_ = std::max(maxWordLength_, term.size());
        std::unordered_set<Str> edits;
        Str key = term.substr(0, std::min(term.size(), static_cast<size_t>(prefixLength_)));
        edits.insert(key);
        addDeletes(key, 0, edits);
        for (const Str& del : edits) deletes_[del].push_back(term);
        return true;
    }

    SuggestResults lookup(const Str& input, int maxEditDistance) const {
        std::lock_guard<std::mutex> lock(mutex_);
        SuggestResults suggestions;
        const size_t inputLen = input.size();
        if (inputLen > maxWordLength_ + maxEditDistance) return suggestions;

        auto exact = words_.find(input);
        if (exact != words_.end()) suggestions.push_back({input, 0, exact->second});
        if (maxEditDistance == 0) return suggestions;

        std::unordered_set<Str> consideredDeletes;
        std::unordered_set<Str> consideredSuggestions{input};
        const size_t inputPrefixLen = std::min(inputLen, static_cast<size_t>(prefixLength_));
        std::vector<Str> candidates{input.substr(0, inputPrefixLen)};
        consideredDeletes.insert(candidates.front());

        for (size_t next = 0; next < candidates.size(); ++next) {
            const Str candidate = candidates[next];
            const size_t candidateLen = candidate.size();
            const int lengthDiff = static_cast<int>(inputPrefixLen - candidateLen);
            if (lengthDiff > maxEditDistance) continue;

            auto indexed = deletes_.find(candidate);
            if (indexed != deletes_.end()) {
                for (const Str& suggestion : indexed->second) {
                    if (suggestion == input) continue;
                    const size_t suggestionLen = suggestion.size();
                    if ((suggestionLen > inputLen ? suggestionLen - inputLen : inputLen - suggestionLen) >
                            static_cast<size_t>(maxEditDistance) ||
                        suggestionLen < candidateLen ||
                        (suggestionLen == candidateLen && suggestion != candidate))
                        continue;
                    if (!consideredSuggestions.insert(suggestion).second) continue;
                    int distance = osaDistance(input, suggestion, maxEditDistance);
                    if (distance < 0) continue;
                    suggestions.push_back({suggestion, distance, words_.at(suggestion)});
                }
            }

            // Deletes of the candidate, while they can still lead to a term within the distance
            if (lengthDiff < maxEditDistance && candidateLen <= static_cast<size_t>(prefixLength_)) {
                for (size_t i = 0; i < candidateLen; ++i) {
                    Str del = candidate;
                    del.erase(i, 1);
                    if (consideredDeletes.insert(del).second) candidates.push_back(del);
                }
            }
        }
        std::stable_sort(suggestions.begin(), suggestions.end(), [](const SuggestItem& a, const SuggestItem& b) {
            return a.distance != b.distance ? a.distance < b.distance : a.count > b.count;
        });
        return suggestions;
    }

    int maxEditDistance() const { return maxEditDistance_; }

private:
    void addDeletes(const Str& word, int distance, std::unordered_set<Str>& edits) const {
        ++distance;
        if (word.empty() || distance > maxEditDistance_) return;
        for (size_t i = 0; i < word.size(); ++i) {
            Str del = word;
            del.erase(i, 1);
            if (edits.insert(del).second && distance < maxEditDistance_) addDeletes(del, distance, edits);
        }
    }

    const int maxEditDistance_;
    const int prefixLength_;
    size_t maxWordLength_ = 0;
    std::unordered_map<Str, int64_t> words_;
    std::unordered_map<Str, std::vector<Str>> deletes_;
    mutable std::mutex mutex_;
};

Str toStr(JNIEnv* env, jstring s) {
    if (s == nullptr) return Str();
    const jsize len = env->GetStringLength(s);
    const jchar* chars = env->GetStringChars(s, nullptr);
    Str out(reinterpret_cast<const char16_t*>(chars), static_cast<size_t>(len));
    env->ReleaseStringChars(s, chars);
    return out;
}

jstring toJava(JNIEnv* env, const Str& s) {
    return env->NewString(reinterpret_cast<const jchar*>(s.data()), static_cast<jsize>(s.size()));
}

SymSpell* symspell(jlong h) { return reinterpret_cast<SymSpell*>(h); }
SuggestResults* results(jlong h) { return reinterpret_cast<SuggestResults*>(h); }
SuggestItem* item(jlong h) { return reinterpret_cast<SuggestItem*>(h); }

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_ch_abacus_docscan_symspell_Symspell_SymspellTest(JNIEnv* env, jobject) {
    return env->NewStringUTF("Hello from SymSpell");
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cNewSymspell(JNIEnv*, jobject) {
    return reinterpret_cast<jlong>(new SymSpell());
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cDeleteSymSpell(JNIEnv*, jobject, jlong h) {
    delete symspell(h);
    return 0;
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cCreateDictionaryEntry(JNIEnv* env, jobject, jlong h,
                                                                                       jstring term) {
    return symspell(h)->createDictionaryEntry(toStr(env, term)) ? 1 : 0;
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cLookup(JNIEnv* env, jobject, jlong h, jstring text) {
    SymSpell* s = symspell(h);
    return reinterpret_cast<jlong>(new SuggestResults(s->lookup(toStr(env, text), s->maxEditDistance())));
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cNumberOfResults(JNIEnv*, jobject, jlong res) {
    return static_cast<jlong>(results(res)->size());
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cSuggestionItemAtIndex(JNIEnv*, jobject, jlong res,
                                                                                       jlong index) {
    return reinterpret_cast<jlong>(&results(res)->at(static_cast<size_t>(index)));
}

JNIEXPORT jstring JNICALL Java_ch_abacus_docscan_symspell_Symspell_cStringForSuggestionItemAtIndex(JNIEnv* env, jobject,
                                                                                                  jlong res, jlong index) {
    return toJava(env, results(res)->at(static_cast<size_t>(index)).term);
}

JNIEXPORT jstring JNICALL Java_ch_abacus_docscan_symspell_Symspell_cStringForSuggestionItem(JNIEnv* env, jobject,
                                                                                           jlong itm) {
    return toJava(env, item(itm)->term);
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_symspell_Symspell_cDistForSuggestionItem(JNIEnv*, jobject, jlong itm) {
    return item(itm)->distance;
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_symspell_Symspell_cDeleteSpellResults(JNIEnv*, jobject, jlong res) {
    delete results(res);
}

}  // extern "C"
