/*
 * Maps alphabet letters to positions in a Contact list for a SectionIndexer, and the list must
 * already be sorted by getPhonebookLabel in collator order. Each alphabet character is one
 * section. getPositionForSection binary-searches for the first contact whose label starts with
 * that letter or a later one, and caches the answer per letter. getSectionForPosition scans the
 * alphabet for one contact's letter.
 */
package com.zenvitor;

import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import com.xys.libzxing.zxing.entity.Contact;

import java.text.Collator;
import java.util.List;

public class CompanyIndexer extends DataSetObserver implements SectionIndexer {
    protected List<Contact> mData;
    protected CharSequence mAlphabet;
    protected int mColumnIndex;
    private String[] mAlphabetArray;
    private int mAlphabetLength;
    private SparseIntArray mAlphaMap;
    private Collator mCollator;

    public CompanyIndexer(List<Contact> cursor, int sortedColumnIndex, CharSequence alphabet) {
        mData = cursor;
        mColumnIndex = sortedColumnIndex;
        mAlphabet = alphabet;

        mAlphabetLength = mAlphabet.length();
        mAlphabetArray = new String[mAlphabetLength];
        for (int i = 0; i < mAlphabetLength; i++) {
            mAlphabetArray[i] = Character.toString(mAlphabet.charAt(i));
        }
        // Cache from a letter's char code to its first list position, filled by
        // getPositionForSection and emptied when the data changes.
        mAlphaMap = new SparseIntArray(mAlphabetLength);
        mCollator = Collator.getInstance();
        // PRIMARY strength ignores case and accents, so a label starting with a matches section A.
        mCollator.setStrength(Collator.PRIMARY);

    }

    @Override
    public Object[] getSections() {
        return mAlphabetArray;
    }

    /**
     * Only the first character of s1 is compared, and an empty label is read as a single space; s2
     * is always one alphabet letter.
     */
    protected int compare(String s1, String s2) {
        if (s1.length() == 0) {
            s1 = " ";
        } else {
            s1 = s1.substring(0, 1);
        }
        return mCollator.compare(s1, s2);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        SparseIntArray alphaMap = mAlphaMap;
        final List<Contact> data = mData;

        if (data == null || mAlphabet == null) {
            return 0;
        }

        // Section 0 and negative indexes map to position 0 without searching; indexes past the
        // alphabet are clamped to its last letter.
        if (sectionIndex <= 0) {
            return 0;
        }

        if (sectionIndex >= mAlphabetLength) {
            sectionIndex = mAlphabetLength - 1;
        }

        int count = data.size();
        int start = 0;
        int end = count;
        int pos;

        char letter = mAlphabet.charAt(sectionIndex);
        String targetLetter = Character.toString(letter);
        int key = letter;
        // Check map
        if (Integer.MIN_VALUE != (pos = alphaMap.get(key, Integer.MIN_VALUE))) {
            // Is it approximate?
            if (pos < 0) {
                // A negative entry bounds the search range from above
                end = -pos;
            } else { // We already know exactly where we're starting.
                return pos;
            }
        }

        // Do we have the position of the previous section?
        if (sectionIndex > 0) {
            // Use it to narrow our range.
            int prevLetter = mAlphabet.charAt(sectionIndex - 1);
            int prevKey = prevLetter;
            pos = alphaMap.get(prevKey, Integer.MIN_VALUE);
            if (pos != Integer.MIN_VALUE) {
                start = Math.abs(pos);
            }
        }

        // 二分查找法 Now we have a range to work in, do a binary search.
        pos = (end + start) / 2;
        while (pos < end) {
            String curName = data.get(pos).getPhonebookLabel();
            if (null == curName) {
                if (0 == pos) {
                    break;
                } else {
                    pos--;
                    continue;
                }
            }
            int diff = compare(curName, targetLetter);
            if (diff != 0) {
                if (diff < 0) {
                    pos++;
                    if (pos >= count) {
                        pos = count;
                        break;
                    }
                    start = pos;
                } else {
                    end = pos;
                }
                pos = (start + end) / 2;
            } else {
                end = pos;
                if (start == end) {
                    break;
                }
                pos = (start + end) / 2;
            }
        }

        // The result is cached even when the letter is absent, so the later-letter position is
        // reused.
        alphaMap.put(key, pos);
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first alphabet index whose letter matches the contact's first character, or
        // 0 when none does.
        String letter = mData.get(position).getPhonebookLabel();
        for (int i = 0; i < mAlphabetLength; i++) {
            if (compare(letter, Character.toString(mAlphabet.charAt(i))) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Cached positions go stale once the list changes; this runs only if the indexer is
        // registered as an observer.
        mAlphaMap.clear();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mAlphaMap.clear();
    }
}
