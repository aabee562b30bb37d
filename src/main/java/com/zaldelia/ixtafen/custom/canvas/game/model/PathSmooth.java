/*
 * Smooths a list of points by replacing each point with a weighted average of itself and its
 * neighbours up to kernel-1 steps away on each side. When loop is true, neighbour indices wrap
 * around the ends of the list. Neighbour weights fall linearly with distance, from near 1 toward
 * salience.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.core.math.MathUtils;

import java.util.ArrayList;

public class PathSmooth {
    public static ArrayList<Vector2> resolve(ArrayList<Vector2> points, @IntRange(from = 1) int kernel, @FloatRange(from = 0.0D, to = 1.0D) float salience) {
        return resolve(points, kernel, salience, false);
    }

    public static ArrayList<Vector2> resolve(ArrayList<Vector2> points, @IntRange(from = 1) int kernel, @FloatRange(from = 0.0D, to = 1.0D) float salience, boolean loop) {
        // A kernel of 1 means there are no neighbours, so the input list itself is returned.
        if (kernel == 1) {
            return points;
        } else {
            int i = 0;
            int n = points.size();

            kernel = MathUtils.clamp(kernel, 0, n);
            salience = MathUtils.clamp(salience, 0.0F, 1.0F);

            float[] kWeight = new float[kernel];

            // The weight for distance l is 1+(salience-1)*l/kernel. With kernel 2 and salience
            // 0.5, kWeight[1] is 0.75.
            for(int l = 1; l < kernel; ++l) {
                kWeight[l] = map((float)l, 0.0F, (float)kernel, 1.0F, salience);
            }

            ArrayList<Vector2> result = new ArrayList<>();

            for (Vector2 v : points) {
                result.add(v.copy());
            }

            while(i < n) {
                float W = 1.0F;

                for(int l = 1; l < kernel; ++l) {
                    Vector2 kVec = new Vector2();
                    int l_index = i - l;
                    int r_index = i + l;
                    if (l_index < 0 && loop) {
                        l_index += n;
                    }

                    if (l_index >= 0) {
                        // Neighbours are read from points, not result, so points already smoothed
                        // do not feed later ones.
                        kVec.add(points.get(l_index));
                        W += kWeight[l];
                    }

                    if (r_index >= n && loop) {
                        r_index -= n;
                    }

                    if (r_index < n) {
                        kVec.add(points.get(r_index));
                        W += kWeight[l];
                    }

                    result.get(i).add(kVec.scl(kWeight[l]));
                }

                // W sums only the weights actually used, so an open end divides by less. With the
                // weights above, the first point becomes (p0+0.75*p1)/1.75, and an inner point
                // becomes (p+0.75*(left+right))/2.5.
                result.get(i).scl(1.0F / W);
                ++i;
            }

            return result;
        }
    }

    private static float map(float x, float start, float stop, float start2, float stop2) {
        return start2 + (stop2 - start2) * ((x - start) / (stop - start));
    }
}
