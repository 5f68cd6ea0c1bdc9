/*
 * Converts between JSON objects and PromotionOutput.Data, whose four nullable constructor
 * arguments are activityList, currency, imageCategoryList and imageList. fromJson reads each key
 * that is present through its own delegate adapter and records the keys it saw in a bit mask. If
 * every key was seen, it calls the constructor directly. Otherwise it calls a constructor that
 * fills in defaults for the keys it did not see. toJson writes the four keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PromotionOutput_DataJsonAdapter(moshi: Moshi) : JsonAdapter<PromotionOutput.Data>() {
    /**
     * Indices 0 to 3 in this list match mask bits 0 to 3 and the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activityList", "currency",
        "imageCategoryList", "imageList")

    /**
     * The list type is built as a parameterized type so that Moshi resolves an adapter for
     * PromotionActivity elements, not for a raw List.
     */
    private val nullableListOfPromotionActivityAdapter:
            JsonAdapter<List<PromotionActivity>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                PromotionActivity::class.java), emptySet(), "activityList")

    private val nullablePromotionCurrencyAdapter: JsonAdapter<PromotionCurrency?> =
        moshi.adapter(PromotionCurrency::class.java, emptySet(), "currency")

    private val nullableListOfPromotionImageCategoryAdapter:
            JsonAdapter<List<PromotionImageCategory>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                PromotionImageCategory::class.java), emptySet(), "imageCategoryList")

    private val nullableListOfPromotionImageAdapter: JsonAdapter<List<PromotionImage>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PromotionImage::class.java),
            emptySet(), "imageList")

    /**
     * Cached after the first read that misses a key, so the reflective lookup is not repeated on
     * later reads.
     */
    @Volatile
    private var constructorRef: Constructor<PromotionOutput.Data>? = null

    override fun fromJson(reader: JsonReader): PromotionOutput.Data {
        var activityList: List<PromotionActivity>? = null
        var currency: PromotionCurrency? = null
        var imageCategoryList: List<PromotionImageCategory>? = null
        var imageList: List<PromotionImage>? = null
        // All bits are set at the start, and each field read clears one bit: bit 0 for
        // activityList, bit 1 for currency, bit 2 for imageCategoryList and bit 3 for imageList.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    activityList = nullableListOfPromotionActivityAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value was null, because a null that is
                    // present counts as supplied and replaces the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    currency = nullablePromotionCurrencyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    imageCategoryList = nullableListOfPromotionImageCategoryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    imageList = nullableListOfPromotionImageAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0 to 3 are all cleared, that is, all four keys appeared. If a key
        // appears twice, its last value is kept and the mask does not change further.
        if (mask0 == 0xfffffff0.toInt()) {
            return PromotionOutput.Data(activityList, currency, imageCategoryList, imageList)
        }
        // For example, JSON with only "currency" leaves mask0 at 0xfffffffd. Its set bits 0, 2 and
        // 3 tell the constructor to use the defaults for activityList, imageCategoryList and
        // imageList.
        val localConstructor: Constructor<PromotionOutput.Data>? = constructorRef
        return if (localConstructor == null) {
            // These parameter types must match the constructor's erased signature: three raw List
            // classes, the primitive int mask and the marker class. A mismatch throws
            // NoSuchMethodException on first use.
            val constructor = PromotionOutput.Data::class.java.getDeclaredConstructor(
                List::class.java, PromotionCurrency::class.java, List::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            constructor.newInstance(activityList, currency, imageCategoryList, imageList, mask0, null)
        } else {
            localConstructor.newInstance(activityList, currency, imageCategoryList, imageList, mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PromotionOutput.Data?) {
        // Callers that need to write a null Data value must wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("activityList")
        // A null property is passed to the nullable adapter as it is, not skipped here.
        nullableListOfPromotionActivityAdapter.toJson(writer, value_.activityList)
        writer.name("currency")
        nullablePromotionCurrencyAdapter.toJson(writer, value_.currency)
        writer.name("imageCategoryList")
        nullableListOfPromotionImageCategoryAdapter.toJson(writer, value_.imageCategoryList)
        writer.name("imageList")
        nullableListOfPromotionImageAdapter.toJson(writer, value_.imageList)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PromotionOutput.Data").append(')') }
}
