/*
 * Collects a user's gender and age on one screen, then reports and stores them. onCreate fills the
 * age wheel with labels 10 to 120, styles it, preselects the default age, wires the two gender
 * images and sets the saved-info preference. Image taps update gender and wheel selection updates
 * age. onClick later reports the pair, saves it and closes the screen.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.util.PrefUtils
import kotlinx.android.synthetic.main.activity_gender_age.*

class GenderAndAgeActivity : BaseActivity() {
    // 1 selects male; any other value shows female as selected in setGender.
    private var gender = 2
    // Must stay within 10..120, because onCreate uses age - 10 as the wheel index.
    private var age = 40

    override fun getLayoutId(): Int {
        return R.layout.activity_gender_age
    }

    override fun isStatusBarLightMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index i holds the label i + 10, so 111 entries cover "10" to "120", and ages[30] is
        // "40".
        val ages = Array(111) {""}
        (0..110).forEach {
            ages[it] = (it + 10).toString()
        }
        // The picker exposes no setter for a bold center text, so its paint is reached by reflection
        val paintCenterTextField = WheelView::class.java.getDeclaredField("paintCenterText")
        paintCenterTextField.isAccessible = true
        // Reads the paint from this wheel instance; if the value is not a Paint, the bold step is
        // skipped.
        val obj = paintCenterTextField.get(age_picker_view)
        if (obj is Paint) {
            obj.isFakeBoldText = true
        }
        age_picker_view.setItemsVisibleCount(3)
        age_picker_view.setGravity(Gravity.CENTER)
        age_picker_view.setLineSpacingMultiplier(2.5f)
        age_picker_view.setAlphaGradient(true)
        age_picker_view.setTextColorCenter(ContextCompat.getColor(this, R.color.theme_color))
        age_picker_view.setTextColorOut(ContextCompat.getColor(this, R.color.theme_color))
        age_picker_view.setTextSize(24f)
        // With the default 40 this selects index 30, the "40" label.
        age_picker_view.currentItem = age - 10
        age_picker_view.setOnItemSelectedListener (object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Turns the label back into a number, so index 0 gives 10.
                age = ages[index].toInt()
                Log.e("age", "$age" + " ===")
            }
        })
        age_picker_view.adapter = ArrayWheelAdapter<String>(ages.toMutableList())
        gender_male_image.setOnClickListener {
            setGender(1)
        }
        gender_female_image.setOnClickListener {
            setGender(2)
        }
        // Applies the default so the female image starts out highlighted.
        setGender(gender)
        bizTypeAndObjectTypeReport(BizTypeAndObjectType(businessType = "pageView"),null, "collectAgeGenderPage")
        // The flag is written as soon as the screen opens, before the user chooses anything.
        PrefUtils.putBoolean(this, "hasSavePersonalizedInfo", true)
    }

    private fun setGender(chooseGender: Int) {
        gender = chooseGender
        // Each call sets both images, so exactly one of them shows the selected state.
        if(chooseGender == 1) {
            gender_male_image.setImageResource(R.mipmap.ic_gender_male_selected)
            gender_female_image.setImageResource(R.mipmap.ic_gender_female)
        } else {
            gender_male_image.setImageResource(R.mipmap.ic_gender_male)
            gender_female_image.setImageResource(R.mipmap.ic_gender_female_selected)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun onClick(view: View) {
        if(view.id == com.bytesflow.musicvideoplus.duoshan.R.id.next_step_button || view.id == R.id.skip_button) {
            // Reported gender is shifted down by one: female at age 40 gives gender 1, age 40.
            val array = mapOf(Pair("gender", gender - 1), Pair("age", age))
            bizTypeAndObjectTypeReport(BizTypeAndObjectType(if (view.id == com.bytesflow.musicvideoplus.duoshan.R.id.next_step_button) "nextStepButton" else "skipButton", "buttonClick"), array, "collectAgeGenderPage")
            if(view.id == R.id.skip_button) {
                Constants.savePersonalizedInfo(this, age, gender)
            } else {
                Constants.savePersonalizedInfo(this, age, gender)
            }
            // Runs only for the two button ids; other views leave the screen open.
            finish()
        }
    }
}
