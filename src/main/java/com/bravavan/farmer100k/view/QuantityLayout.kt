/*
 * Works as a minus/plus quantity stepper, a LinearLayout that inflates view_add_quantity into
 * itself. The value lives only in the quantityText TextView. A button tap changes that text and
 * then passes the re-parsed quantity to the optional listener. Setting quantity directly writes
 * the text without calling the listener.
 */
package com.bravavan.farmer100k.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bravavan.farmer100k.R

class QuantityLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,defStyle: Int = 0)
    :LinearLayout(context, attrs, defStyle){
    /**
     * Initializers run in declaration order, so quantityChangeListener gets its null after this
     * block. That is harmless, because the click lambdas read the listener only at click time.
     */
    init {
        inflate()
        initListener()
    }

    private var quantityChangeListener: ((quantity: Int) -> Unit)? = null
    fun setQuantityChangeListener(listener: (quantity: Int) -> Unit){
        this.quantityChangeListener = listener
    }

    private fun inflate(){
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Because attachToRoot is true, the inflated children become children of this layout,
        // which lets findViewById on this find them.
        layoutInflater.inflate(R.layout.view_add_quantity, this, true)
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.cutBtn).setOnClickListener{
            cutQuantity()
            // The listener fires even when cutQuantity left the value unchanged, for example at 1,
            // and it receives the same value again.
            quantityChangeListener?.invoke(quantity)
        }
        findViewById<ImageView>(R.id.addBtn).setOnClickListener {
            addQuantity()
            quantityChangeListener?.invoke(quantity)
        }
        findViewById<TextView>(R.id.quantityText).setOnClickListener {

        }
    }

    /**
     * Text that is empty or not a number reads as 0 after the stack trace is printed. For example,
     * "" gives 0.
     */
    var quantity: Int
        get() {
            return try {
                this.findViewById<TextView>(R.id.quantityText).text.toString().toInt()
            }catch (e: Exception){
                e.printStackTrace()
                0
            }
        }
        set(value) {
            this.findViewById<TextView>(R.id.quantityText).text = "$value"
        }

    private fun cutQuantity(){
        try {
            val number = this.findViewById<TextView>(R.id.quantityText).text.toString().toInt()
            // The lower bound is 1: pressing minus at 1 does nothing. If the text does not parse,
            // it stays as it is.
            if(number > 1){
                this.findViewById<TextView>(R.id.quantityText).text = "${number - 1}"
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * There is no upper bound: for example, "9" becomes "10". Unparsable text is left unchanged.
     */
    private fun addQuantity(){
        try {
            val number = this.findViewById<TextView>(R.id.quantityText).text.toString().toInt()
            this.findViewById<TextView>(R.id.quantityText).text = "${number + 1}"
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
