/*
 * A Gson type token for reading JSON into a List<String>.
 */
package ch.abacus.android.deepscan.views

import com.google.gson.reflect.TypeToken

class PutArgsTypeToken2 : TypeToken<List<String>>()
