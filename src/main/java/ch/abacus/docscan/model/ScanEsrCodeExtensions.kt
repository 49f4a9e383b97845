/*
 * Parses an ESR coding line into a ScanEsrCode, then formats, draws and describes it. The parser
 * needs a trailing '>' and exactly two parts. It maps the transaction code to type, currency and
 * whether the amount may be missing, then checks the modulo 10 digit of the amount block,
 * reference and account, returning null on any failure. The formatting helpers feed esrImage,
 * which stamps the values onto a drawable through chained addText calls, each returning a new
 * bitmap.
 */
package ch.abacus.docscan.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import ch.abacus.docscan.R
import ch.abacus.docscan.logic.sqlite.DatabaseAccess
import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import ch.abacus.documentscanner.model.structure.ScanEsrCode.TransactionType

import java.util.Locale
import java.util.UUID

fun ScanEsrCode(str: String): ScanEsrCode? {

    // Modulo 10 recursive check digit; -1 if the value is not numeric
    val calculateCheckSum = {value: String ->
        try {
            val table = listOf(0, 9, 4, 6, 8, 2, 7, 1, 3, 5)
            var carry = 0
            // The carry is chained through the table digit by digit, and a non-digit character
            // makes toInt throw, which the lambda turns into -1.
            for (i in value.indices) {
                val digit = value[i].toString()
                carry = table[(carry + (digit.toInt())) % 10]
            }
            (10 - carry) % 10
        } catch (ex: Exception) {
            -1 }
    }

    if (!str.endsWith(">")) return null

    // Spaces are removed before splitting, and this space-free string is what the result stores.
    val str2 = str.replace(" ", "")
    val parts = str2.dropLast(1).split(">")
    if (parts.size != 2) return null

    val transactionCode = parts[0].take(2)

    val transactionType: TransactionType
    val currencyCode: String
    val amountOptional: Boolean

    when (transactionCode) {
        in "01", "03" -> {
            transactionType = TransactionType.debit;currencyCode =
                "CHF";amountOptional = false
        }
        "04" -> {
            transactionType = TransactionType.debit;currencyCode =
                "CHF";amountOptional = true
        }
        "11" -> {
            transactionType = TransactionType.credit;currencyCode =
                "CHF";amountOptional = false
        }
        "14" -> {
            transactionType = TransactionType.credit;currencyCode =
                "CHF";amountOptional = true
        }
        "21" -> {
            transactionType = TransactionType.debit;currencyCode =
                "EUR";amountOptional = false
        }
        "23" -> {
            transactionType = TransactionType.credit;currencyCode =
                "EUR";amountOptional = false
        }
        "31" -> {
            transactionType = TransactionType.debit;currencyCode =
                "EUR";amountOptional = true
        }
        "33" -> {
            transactionType = TransactionType.credit;currencyCode =
                "EUR";amountOptional = true
        }
        else -> return null
    }

    var str1 = parts[0]
    val amountCheckSum = str1.takeLast(1).toInt()
    if (calculateCheckSum(str1.dropLast(1)) != amountCheckSum)
        return null

    // Example: block 0100003949753 has check digit 3 over 010000394975; dropping the code 01 and
    // the check digit leaves 0000394975, i.e. 3949.75. A block of three chars or fewer carries no
    // amount.
    var amount: String? = null
    if (str1.length > 3) {
        str1 = str1.substring(2)
        amount = String.format(Locale.US, "%.02f", str1.dropLast(1).toDouble() / 100)
    } else if (!amountOptional) return null

    str1 = parts[1]
    val parts2 = str1.split("+")
    var refNum: String
    var accNum: String
    // Without '+', the second part must be exactly 36 chars, with the first 27 as reference and
    // the last 9 as account; with '+', the first two '+'-separated pieces are used.
    if (parts2.size == 1) {
        if (str1.length != 36) return null
        refNum = str1.take(27)
        accNum = str1.takeLast(9)
    } else {
        refNum = parts2[0]
        accNum = parts2[1]
    }

    val refNumCheckSum = refNum.takeLast(1).toInt()
    val refNumWithoutCheckSum = refNum.dropLast(1)
    if (refNumCheckSum != calculateCheckSum(refNumWithoutCheckSum))
        return null

    val accNumCheckSum = accNum.takeLast(1).toInt()
    val accNumWithoutCheckSum = accNum.dropLast(1)
    if (accNumCheckSum != calculateCheckSum(accNumWithoutCheckSum))
        return null

    // Each parse passes a new random UUID string as the first argument, so the same line parsed
    // twice gives different values there.
    val uuidString = UUID.randomUUID().toString()

    return ScanEsrCode(
        uuidString,
        ScanPayloadType.esr,
        str2,
        str2,
        transactionType,
        currencyCode,
        refNum,
        accNum,
        refNumCheckSum,
        amountCheckSum,
        amount
    )
}

fun ScanEsrCode.formattedReference(): String {

    var refNum = refNum
    var formattedStr = ""
    // Groups are cut from the right in fives, each followed by a space, so a 27-digit reference
    // gives a 2-digit group, five 5-digit groups and a trailing space, 33 chars in all; an empty
    // reference gives an empty string.
    while (refNum.isNotEmpty()) {
        val sub = refNum.takeLast(5)
        refNum = refNum.dropLast(sub.length)
        formattedStr = "$sub $formattedStr"
    }
    return formattedStr
}

fun ScanEsrCode.formattedAccount(): String {

    // Only a 9-character account is reformatted, e.g. 010001628 becomes 01-000162-8; other lengths
    // are returned unchanged.
    if (accNum.length != 9) return accNum
    val parts = mutableListOf<String>()
    val s1 = accNum.substring(0, 2)
    parts.add(s1)
    val s2 = accNum.substring(2, 8)
    parts.add(s2)
    val s3 = accNum.substring(8, 9)
    parts.add(s3)
    return parts.joinToString(separator = "-")
}

fun Bitmap.addText(
    string: String,
    position: CGPoint,
    fontSize: Float = 18f,
    rightJustify: Boolean = false): Bitmap {

    val paintText = Paint()
    paintText.setColor(Color.parseColor("#000000"))
    paintText.alpha = 255
    paintText.isAntiAlias = true
    paintText.textSize = fontSize
    val rectText = Rect()
    paintText.getTextBounds(string, 0, string.length, rectText)

    // Draws onto a new bitmap with the receiver's size and config, leaving the receiver as it was;
    // right-justify moves x left by the measured text width so the text ends at position.x.
    val bitmap = Bitmap.createBitmap(width, height, config)
    val canvas = Canvas(bitmap)
    canvas.drawBitmap(this, 0f, 0f, null)
    if (rightJustify) {
        canvas.drawText(string, position.x - rectText.width(), position.y, paintText)
    } else {
        canvas.drawText(string, position.x, position.y, paintText)
    }
    return bitmap
}

fun ScanEsrCode.esrImage(context: Context): Bitmap {
    // A null amount gives two empty strings, so both amount fields draw nothing; otherwise the
    // split gives units and cents.
    val parts = amount?.split(".") ?: listOf("", "")
    val reference = formattedReference()
    var refNum = reference
    var refNum2 = ""
    // A 33-char reference exceeds 26, so its last 6 chars, the final group and its trailing space,
    // move to a second line.
    if (refNum.length > 26) {
        refNum2 = refNum.takeLast(6)
        refNum = refNum.dropLast(refNum2.length)
    }

    val account = formattedAccount()

    val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.esr)

    return bitmap.addText(parts[0], CGPoint(139, 191), rightJustify = true)
        .addText(parts[1], CGPoint(191, 191), rightJustify = true)
        .addText(refNum, CGPoint(191, 235), 10f, rightJustify = true)
        .addText(refNum2, CGPoint(191, 255), 10f, rightJustify = true)
        .addText(account, CGPoint(105, 162), 13f)
        .addText(currency, CGPoint(6, 172), 12f)
}

fun ScanEsrCode.bank(context: Context): DPBank? {
    // Looks up the bank by account number through the shared DatabaseAccess instance.
    return DatabaseAccess.getInstance(context).bank(accNum)
}

fun ScanEsrCode.string(): String {
    var text = "Reference number: $refNum" +
            "\nAccount number: $accNum"
    // The amount line is appended only when an amount was parsed.
    this.amount?.let { text += "\nAmount: CHF $it" }
    return text
}
