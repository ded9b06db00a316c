/*
 * Round-trips the vision data types through a Parcel and through Bundles, and decodes camera
 * frames, NV21 bytes, files and bitmaps into VisionImage bitmaps. viaParcel writes a value,
 * rewinds and reads it back with the type's CREATOR; crossed does the same to a whole Bundle, as a
 * receiver on the other side of a binder would see it. Many types exist both in the vision.data or
 * aipluginengine package and in this visionkit package, and both versions are checked on the same
 * input. The image test builds a fake 4x2 YUV_420_888 frame from a small luma array and compares
 * decoded pixels with gray(), the colour a luma value decodes to when chroma is neutral.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonParseException;
import com.hihonor.mcs.intelligence.visionkit.data.composition.CompositionResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VisionDataTypesTest {
    /**
     * A, B and C have different lengths and signs, so a swapped or truncated vector shows up in
     * the comparisons.
     */
    private static final float[] A = {0.5f, -1.25f, 3f};

    private static final float[] B = {2f};

    private static final float[] C = {-7f, 0f};

    private static <T> T viaParcel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // The read must start where the write began, so the position is moved back to 0 first.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The Parcel goes back to the pool even when reading throws.
            parcel.recycle();
        }
    }

    /** A Bundle as the other side of the binder reads it. */
    private static Bundle crossed(Bundle bundle) {
        // The copy goes through Bundle.CREATOR like any other Parcelable.
        Bundle copy = viaParcel(bundle, Bundle.CREATOR);
        // A Bundle needs a class loader that can see the app's Parcelable classes before values of
        // those types can be read out of it.
        copy.setClassLoader(VisionDataTypesTest.class.getClassLoader());
        return copy;
    }

    private static BoundingBox box(int left, int top, int width, int height) {
        BoundingBox box = new BoundingBox();
        box.mLeft = left;
        box.mTop = top;
        box.mWidth = width;
        box.mHeight = height;
        return box;
    }

    @Test
    public void featureVectorsAndTextsKeepTheirValuesThroughParcelAndBundle() {
        com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector image =
                new com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector("m2", A, 0.25f, -4f);
        for (com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector copy : Arrays.asList(
                viaParcel(image, com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector.CREATOR),
                com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector.fromBundle(crossed(image.toBundle())))) {
            assertEquals("m2", copy.getModelVersion());
            // A delta of 0 requires the floats to come back bit-for-bit equal.
            assertArrayEquals(A, copy.getFeatureVector(), 0f);
            assertEquals(0.25f, copy.getAlpha(), 0f);
            assertEquals(-4f, copy.getBeta(), 0f);
        }
        ImageFeatureVector kitImage = new ImageFeatureVector("m3", A, 1.5f, 2.5f);
        for (ImageFeatureVector copy : Arrays.asList(viaParcel(kitImage, ImageFeatureVector.CREATOR),
                new ImageFeatureVector().convertToVisionResult(crossed(kitImage.convertToBundle())).getResult())) {
            // toString shows only the vector's length and first element, so this one string checks
            // the version, size, first value, alpha and beta of both copies.
            assertEquals("ImageFeatureVector{mModelVersion='m3', mFeatureVector size =3, mFeatureVector[0] = 0.5, "
                    + "mAlpha=1.5, mBeta=2.5}", copy.toString());
        }

        com.hihonor.mcs.intelligence.vision.data.TextFeatureVector text =
                new com.hihonor.mcs.intelligence.vision.data.TextFeatureVector("t1", A, B, C);
        for (com.hihonor.mcs.intelligence.vision.data.TextFeatureVector copy : Arrays.asList(
                viaParcel(text, com.hihonor.mcs.intelligence.vision.data.TextFeatureVector.CREATOR),
                com.hihonor.mcs.intelligence.vision.data.TextFeatureVector.fromBundle(crossed(text.toBundle())))) {
            assertEquals("t1", copy.getModelVersion());
            assertArrayEquals(A, copy.getBaseFeatureVector(), 0f);
            assertArrayEquals(B, copy.getFtFeatureVector(), 0f);
            assertArrayEquals(C, copy.getOriFeatureVector(), 0f);
        }
        // A null ft vector must stay null through the Parcel and the Bundle instead of turning
        // into an empty array.
        TextFeatureVector kitText = new TextFeatureVector("t2", A, null, C);
        for (TextFeatureVector copy : Arrays.asList(viaParcel(kitText, TextFeatureVector.CREATOR),
                new TextFeatureVector().convertToVisionResult(crossed(kitText.convertToBundle())).getResult())) {
            assertEquals("t2", copy.getModelVersion());
            assertArrayEquals(A, copy.getBaseFeatureVector(), 0f);
            assertNull(copy.getFtFeatureVector());
            assertArrayEquals(C, copy.getOriFeatureVector(), 0f);
        }

        com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage match =
                new com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage("cat", 0.75f, true, "animal");
        String expected = "TextForImage{text='cat', score=0.75, isNegative=true, semantic='animal'}";
        assertEquals(expected, viaParcel(match,
                com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage.CREATOR).toString());
        assertEquals(expected, com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage
                .fromBundle(crossed(match.toBundle())).get().toString());
        TextForImage kitMatch = new TextForImage("dog", -0.5f, false, "pet");
        expected = "TextForImage{text='dog', score=-0.5, isNegative=false, semantic='pet'}";
        assertEquals(expected, viaParcel(kitMatch, TextForImage.CREATOR).toString());
        assertEquals(expected, new TextForImage().convertToVisionResult(crossed(kitMatch.convertToBundle())).getResult().toString());
        Bundle output = new Bundle();
        // convertToVisionResult reads the match under "image_text_match_output" and the code under
        // "resultCode", so a Bundle built by hand with those keys decodes too; a null Bundle gives
        // code 101.
        output.putParcelable("image_text_match_output", kitMatch);
        output.putInt("resultCode", 7);
        VisionResult<TextForImage> result = new TextForImage().convertToVisionResult(crossed(output));
        assertEquals(7, result.getResultCode());
        assertEquals(expected, result.getResult().toString());
        assertEquals(101, new TextForImage().convertToVisionResult(null).getResultCode());
    }

    @Test
    public void engineAndClientInfoFaceAndCompositionKeepTheirValues() {
        ClientInfo client = new ClientInfo(42, "com.example", "album");
        ClientInfo clientCopy = viaParcel(client, ClientInfo.CREATOR);
        // ClientInfo is compared with equals, so the copy must match field by field.
        assertEquals(client, clientCopy);
        assertEquals(client.toString(), clientCopy.toString());

        EngineInfo engine = new EngineInfo();
        engine.mHeight = 480;
        engine.mWidth = 640;
        engine.mVersion = 3;
        EngineInfo engineCopy = viaParcel(engine, EngineInfo.CREATOR);
        // Comparing the three fields as one list reports every mismatch in a single failure.
        assertEquals(Arrays.asList(480, 640, 3), Arrays.asList(engineCopy.mHeight, engineCopy.mWidth, engineCopy.mVersion));

        CompositionResult composition = new CompositionResult(new ArrayList<>(Arrays.asList(box(1, 2, 30, 40), box(5, 6, 7, 8))));
        composition.setDepthOfFiled(true);
        // The expected text, including the "isDepthOfFiled" label, is exactly what
        // CompositionResult.toString produces.
        String described = "CompositionResult{{L=1, T=2, W=30, H=40};{L=5, T=6, W=7, H=8};isDepthOfFiled: true.";
        assertEquals(described, viaParcel(composition, CompositionResult.CREATOR).toString());
        Bundle output = new Bundle();
        output.putParcelable("image_composition_output", composition);
        assertEquals(described, new CompositionResult().convertToVisionResult(crossed(output)).getResult().toString());
        // The Bundle form keeps the boxes as a list under "boundingBox", one entry per box.
        assertEquals(2, crossed(composition.convertToBundle()).getParcelableArrayList("boundingBox").size());

        Face face = new Face();
        face.setFaceId(9);
        face.setQualityScore(0.8f);
        face.setYaw(10f);
        face.setPitch(-5f);
        face.setRoll(1f);
        face.setFaceRect(box(10, 20, 100, 50));
        face.setFaceRectBeauty(new Rect(1, 2, 3, 4));
        face.setFaceConfidenceLevel(0.9f);
        face.setAge(30);
        face.setGender(1);
        face.setMask(0);
        face.setEmotionType(2);
        face.setLeftEyeStatus(1);
        face.setScoreLevel(3);
        Face.FaceLandmark landmark = new Face.FaceLandmark();
        landmark.mType = 2;
        landmark.mPosition = new Point(4, 5);
        landmark.mPositionF = new PointF(4.5f, 5.5f);
        face.setFiveLandmarks(Collections.singletonList(landmark));
        face.setLandmarks(new float[][] {{1f, 2f}, {3f, 4f}});
        face.setIsOcclusion(new boolean[] {true, false});
        face.setFaceFeature(A);
        face.setAgeFeature(B);
        face.addFeatureResultInfo("smile", 1);

        // Each setter above is checked on the copy, so a field that the Bundle form drops or mixes
        // up fails the test.
        Face copy = new Face().convertToVisionResult(crossed(face.convertToBundle())).getResult();
        assertEquals(Arrays.asList(9, 0.8f, 10f, -5f, 1f, 30, 1, 0, 2, 1, 3, 0.9f),
                Arrays.asList(copy.getFaceId(), copy.getQualityScore(), copy.getYaw(), copy.getPitch(), copy.getRoll(),
                        copy.getAge(), copy.getGender(), copy.getMask(), copy.getEmotionType(), copy.getLeftEyeStatus(),
                        copy.getScoreLevel(), copy.getFaceConfidenceLevel()));
        assertEquals("{L=10, T=20, W=100, H=50}", copy.getFaceRect().toString());
        assertEquals(new Rect(1, 2, 3, 4), copy.getFaceRectBeauty());
        Face.FaceLandmark landmarkCopy = copy.getFiveLandmarks().get(0);
        assertEquals(Arrays.asList(2, new Point(4, 5), new PointF(4.5f, 5.5f)),
                Arrays.asList(landmarkCopy.mType, landmarkCopy.mPosition, landmarkCopy.mPositionF));
        assertArrayEquals(new float[] {3f, 4f}, copy.getLandmarks()[1], 0f);
        assertTrue(copy.getIsOcclusion()[0]);
        assertFalse(copy.getIsOcclusion()[1]);
        // The float arrays set on the face come back as lists of Float.
        assertEquals(Arrays.asList(0.5f, -1.25f, 3f), copy.getFaceFeature());
        assertEquals(Collections.singletonList(2f), copy.getAgeFeature());
        assertEquals(Collections.singletonMap("smile", 1), copy.getFeatureResultInfo());
        assertEquals(101, new Face().convertToVisionResult(null).getResultCode());
    }

    /**
     * Each plane wraps its own buffer once and hands back that same buffer on every call, so a
     * position advanced by one reader is seen by the next.
     */
    private static Image.Plane plane(int rowStride, int pixelStride, byte... data) {
        return new Image.Plane() {
            private final ByteBuffer buffer = ByteBuffer.wrap(data);

            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    /** A 4x2 YUV_420_888 camera frame with gray chroma, as a camera hands it over. */
    private static Image yuvImage(byte[] luma) {
        // Luma uses a row stride of 4 and a pixel stride of 1; for a 4x2 frame each chroma plane
        // holds 2x1 samples, and with a pixel stride of 2 those sit at bytes 0 and 2, so 3 bytes
        // are enough. The value 128 is neutral chroma, which makes every pixel gray.
        Image.Plane[] planes = {plane(4, 1, luma), plane(4, 2, (byte) 128, (byte) 128, (byte) 128),
                plane(4, 2, (byte) 128, (byte) 128, (byte) 128)};
        return new Image() {
            {
                // Image methods that check validity, such as setCropRect, throw on an invalid
                // image, so the flag is set in the initialiser.
                mIsImageValid = true;
            }

            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return 4;
            }

            @Override
            public int getHeight() {
                return 2;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Image.Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
            }
        };
    }

    private static int gray(int luma) {
        // This is the limited-range luma scaling: 16 gives 0, 200 gives round(184 × 1.164) = 214,
        // and 235 gives round(254.9) = 255.
        int value = Math.round((luma - 16) * 1.164f);
        return Color.rgb(value, value, value);
    }

    @Test
    public void visionImageFromBitmapNv21AndFile() throws Exception {
        // Luma rows 16 50 100 150 / 200 235 16 16; a quarter turn clockwise makes it 2 wide, 4 high.
        byte[] luma = {16, 50, 100, (byte) 150, (byte) 200, (byte) 235, 16, 16};
        // Turned clockwise, the new top row is the old left column read upward, so (0, 0) is 200
        // and (1, 0) is 16; the bottom row is the old right column, giving 16 at (0, 3) and 150 at
        // (1, 3).
        Bitmap turned = VisionImage.fromMediaImage(yuvImage(luma), 1).getBitmap();
        assertEquals(Arrays.asList(2, 4), Arrays.asList(turned.getWidth(), turned.getHeight()));
        assertEquals(Arrays.asList(gray(200), gray(16), gray(16), gray(150)),
                Arrays.asList(turned.getPixel(0, 0), turned.getPixel(1, 0), turned.getPixel(0, 3), turned.getPixel(1, 3)));
        Bitmap straight = com.hihonor.aipluginengine.vision.common.VisionImage.fromMediaImage(yuvImage(luma), 0).getBitmap();
        // With no rotation the pixels stay where they were: (1, 0) is 50 and (1, 1) is 235.
        assertEquals(Arrays.asList(gray(50), gray(235)), Arrays.asList(straight.getPixel(1, 0), straight.getPixel(1, 1)));
        // A half turn keeps 4x2 and moves the last pixel first; the right half crop decodes as 2x2.
        Image[] crops = {yuvImage(luma), yuvImage(luma)};
        // Each decoder gets its own cropped frame, so reading one leaves the other untouched; the
        // crop keeps columns 2 and 3.
        for (Image crop : crops) {
            crop.setCropRect(new Rect(2, 0, 4, 2));
        }
        for (Bitmap[] pair : Arrays.asList(
                new Bitmap[] {VisionImage.fromMediaImage(yuvImage(luma), 2).getBitmap(),
                    VisionImage.fromMediaImage(crops[0], 0).getBitmap()},
                new Bitmap[] {com.hihonor.aipluginengine.vision.common.VisionImage.fromMediaImage(yuvImage(luma), 2).getBitmap(),
                    com.hihonor.aipluginengine.vision.common.VisionImage.fromMediaImage(crops[1], 0).getBitmap()})) {
            // Pixel (x, y) of the half turn comes from (3 − x, 1 − y): (0, 0) is 16, (0, 1) is 150
            // and (3, 0) is 200.
            assertEquals(Arrays.asList(4, 2, gray(16), gray(150), gray(200)), Arrays.asList(pair[0].getWidth(),
                    pair[0].getHeight(), pair[0].getPixel(0, 0), pair[0].getPixel(0, 1), pair[0].getPixel(3, 0)));
            // The crop starts at column 2, so (0, 0) is 100, (1, 0) is 150 and (1, 1) is the
            // second row's 16.
            assertEquals(Arrays.asList(2, 2, gray(100), gray(150), gray(16)), Arrays.asList(pair[1].getWidth(),
                    pair[1].getHeight(), pair[1].getPixel(0, 0), pair[1].getPixel(1, 0), pair[1].getPixel(1, 1)));
        }

        VisionImage nv21 = new VisionImage();
        // NV21 needs 8 luma bytes plus 4 interleaved chroma bytes for 4x2; copyOf pads to 12 and
        // the fill makes the chroma neutral.
        nv21.mBytes = Arrays.copyOf(luma, 12);
        Arrays.fill(nv21.mBytes, 8, 12, (byte) 128);
        nv21.setMetadata(new VisionImageMetadata.Builder().setWidth(4).setHeight(2).setFormat(ImageFormat.NV21).build());
        // Pixel (2, 0) is luma byte 2, which holds 100.
        assertEquals(gray(100), nv21.getBitmap().getPixel(2, 0));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the gray read back from the file equals the value drawn before
            // saving.
            straight.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap read = VisionImage.fromFilePath(RuntimeEnvironment.getApplication(), Uri.fromFile(file)).getBitmap();
        assertEquals(gray(235), read.getPixel(1, 1));
        assertEquals(straight, VisionImage.fromBitmap(straight).getBitmap());

        // The visionkit VisionImage gives null for a null bitmap or context, and gives an image
        // with a null bitmap when the file does not exist.
        assertNull(VisionImage.fromBitmap(null));
        assertNull(VisionImage.fromFilePath(null, Uri.fromFile(file)));
        assertNull(VisionImage.fromFilePath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(file, "none"))).getBitmap());
        try {
            // The aipluginengine VisionImage instead throws a JsonParseException with the message
            // "bitmap is null".
            com.hihonor.aipluginengine.vision.common.VisionImage.fromBitmap(null);
            throw new AssertionError("a null bitmap is refused");
        } catch (JsonParseException expectedError) {
            assertEquals("bitmap is null", expectedError.getMessage());
        }
    }
}
