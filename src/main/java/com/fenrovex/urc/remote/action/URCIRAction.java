/*
 * Holds one infrared code as a carrier frequency, a count of burst pairs sent once, a count of
 * pairs sent on repeat, and a flat array of durations holding both values of every pair. The
 * fields go through Encoder and Decoder under fixed string keys, and toHexProntoString renders
 * them as space-separated four-digit hex words. equals compares codes loosely: frequencies may
 * differ by up to 5000, and each compared duration may differ by a ratio of up to 1.5. hashCode
 * sums the durations after normalized divides them by the smallest one.
 */
package com.fenrovex.urc.remote.action;

import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;

public class URCIRAction extends EncodableObject {
    /**
     * Leaves every field at its default until decodeWithDecoder fills it in.
     */
    protected URCIRAction() {};
    
    public URCIRAction(float frequency, int onceCount, int repeatCount, int[] data) {
        // Each pair takes two entries, so 34 once pairs and 2 repeat pairs need 72 values; the
        // check runs only when assertions are enabled.
        assert (onceCount + repeatCount) * 2 == data.length;
        
        frequency_ = frequency;
        onceCount_ = onceCount;
        repeatCount_ = repeatCount;
        data_ = data;
    }
    
    @Override
    public void encodeWithCoder(Encoder encoder) {
        encoder.encodeFloat(frequency_, "frequency");
        encoder.encodeInt(onceCount_, "onceCount");
        encoder.encodeInt(repeatCount_, "repeatCount");
        encoder.encodeIntArray(data_, "data");
    }

    @Override
    public void decodeWithDecoder(Decoder decoder) {
        // Keys must match those written by encodeWithCoder or the values will not be found.
        frequency_ = decoder.decodeFloat("frequency");
        onceCount_ = decoder.decodeInt("onceCount");
        repeatCount_  = decoder.decodeInt("repeatCount");
        data_ = decoder.decodeIntArray("data");
    }
    
    public int getOnceCount() {
        return onceCount_;
    }
    
    public int getRepeatCount() {
        return repeatCount_;
    }
    
    public float getFrequency() {
        return frequency_;
    }
    
    public int[] getData() {
        return data_;
    }
    
    public String toHexProntoString() {
        StringBuilder builder = new StringBuilder();
        
        // The first word is 4145146 divided by the frequency and truncated to an int, so 38000
        // gives 109, written 006D; the once and repeat counts follow as the next two words.
        builder.append(String.format("0000 %04X %04X %04X", (int) (4145146.0f / frequency_), getOnceCount(), getRepeatCount()));
        builder.append(" ");
        
        for (int i = 0; i < data_.length; i++) {
            builder.append(String.format("%04X", data_[i]));
            
            // Skips the separator after the last word so the string has no trailing space.
            if (i < data_.length -1)
                builder.append(" ");
        }
      
        return builder.toString(); 
    }
    
    public URCIRAction normalized() {
        int normalized[] = new int[data_.length]; 
        
        int minValue = Integer.MAX_VALUE;
        
        // An empty array leaves minValue at Integer.MAX_VALUE and yields an empty result.
        for (int i = 0; i < data_.length;  i++) {
            if (data_[i] < minValue) {
                minValue = data_[i];
            }
        }
        
        for (int i = 0; i < data_.length; i++) {
            // The float quotient is truncated by the cast, so {20, 60, 45} with minimum 20 becomes
            // {1, 3, 2}.
            normalized[i] = (int) (data_[i]/(float) minValue);
        }
        
        return new URCIRAction(frequency_, onceCount_, repeatCount_, normalized);
    }

    @Override
    public int hashCode() {
        int value = 0;
        
        URCIRAction normalized = normalized();
        
        for (int i = 0; i < normalized.data_.length; i++) {
            value += normalized.data_[i];
        }
        
        return value;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object == this) {
            equals = true;
        }
        else if (object == null || object.getClass() != this.getClass()) {
            equals = false;
        }
        else {
            final URCIRAction action = (URCIRAction) object;

            if (Math.abs(frequency_ - action.frequency_) > 5000.0f) {
                /** 
                 * Frequencies must be within 5000.0 hertz to possibly be equal
                 */
               equals = false;
            }
            else {
                int dataSize = data_.length;
                int actionDataSize = action.data_.length;
                
                if (dataSize != actionDataSize) {
                    int finalDataSize = dataSize;
                    
                    /**
                     * For codes with 34 "once" pairs and 2 or 3 "repeat" pairs the data array sizes
                     * may differ because of the repeat data, so only the "once" data is compared
                     */
                    if (onceCount_ == 34 && (repeatCount_==2 || repeatCount_==3))
                        finalDataSize = onceCount_*2;
                    
                    // Example: one side with 34 once and 2 repeat pairs holds 72 values and the
                    // other, with 34 and 3, holds 76; both sizes become 68, so only the first 68
                    // values are compared.
                    int myFinalDataSize = actionDataSize;
                    if (action.onceCount_ == 34 && (action.repeatCount_==2 || action.repeatCount_==3))
                        myFinalDataSize = action.onceCount_*2;

                    if (finalDataSize != myFinalDataSize) {
                        return false;
                    }
                    else {
                        dataSize = finalDataSize;
                    }
                }

                final int limit = dataSize - 1;
                
                for (int i = 0; i < limit; i++) {
                    final float data1 = data_[i];
                    final float data2 = action.data_[i];

                    float ratio = 0.0f;
                    
                    // Dividing the larger value by the smaller keeps the ratio at least 1: 100
                    // against 140 gives 1.4 and passes, while 100 against 160 gives 1.6 and
                    // returns false.
                    if (data1 > data2) {
                        ratio = Math.abs(data1/data2);

                        if (ratio > 1.5f) {
                            return false;
                        }
                    }
                    else if (data1 < data2) {
                        ratio = Math.abs(data2/data1);

                        if (ratio > 1.5f) {
                            return false;
                        }
                    }
                }

                equals = true;
            }
        }

        return equals;

    }

    protected float frequency_;
    protected int onceCount_;
    protected int repeatCount_;
    protected int[] data_;
}
