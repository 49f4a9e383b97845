// The homography half of the JNI library "native" that ch.abacus.docscan.homography.HomographyExtractor
// binds to (the first commit held only the Kotlin side). It stands in for the detector behind the model
// file model.dat, which is not in the tree: the document's corners are found classically (edges, the
// largest convex four-point contour, else the same on an Otsu threshold), ordered TL, TR, BR, BL, and a
// quadrilateral is warped to an upright rectangle. The video-frame calls run the same detection on the
// frame's luma plane; the "base frame" is simply the last frame in which a document was found, and the
// annotated image shows the last detection with the text boxes sent for it.

#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

#include <algorithm>
#include <cmath>
#include <mutex>
#include <string>
#include <vector>

namespace {

struct Perimeter {
    cv::Point2f points[4];
};

struct Extractor {
    std::string modelPath;  // kept, never read: its format can't be had
    std::mutex mutex;
    bool baseFrame = false;
    cv::Mat annotated;      // RGBA
    std::vector<cv::Rect2f> textRects;
};

// setup() leaves the handle at -1 when there is no model file; every call then uses this one.
Extractor defaultExtractor;

Extractor* extractor(jlong h) { return h > 0 ? reinterpret_cast<Extractor*>(h) : &defaultExtractor; }
Perimeter* perimeter(jlong h) { return reinterpret_cast<Perimeter*>(h); }

// TL, TR, BR, BL: clockwise around the centre (y grows downwards), starting at the corner nearest the origin.
std::vector<cv::Point2f> orderCorners(const std::vector<cv::Point2f>& quad) {
    cv::Point2f c(0, 0);
    for (const auto& p : quad) c += p * 0.25f;
    std::vector<cv::Point2f> pts = quad;
    std::sort(pts.begin(), pts.end(), [&](const cv::Point2f& a, const cv::Point2f& b) {
        return std::atan2(a.y - c.y, a.x - c.x) < std::atan2(b.y - c.y, b.x - c.x);
    });
    auto first = std::min_element(pts.begin(), pts.end(),
                                  [](const cv::Point2f& a, const cv::Point2f& b) { return a.x + a.y < b.x + b.y; });
    std::rotate(pts.begin(), first, pts.end());
    return pts;
}

// The largest convex four-point contour covering at least a tenth of the image, from a binary image. The
// whole frame (a mask with nothing to tell apart) is no document: callers then take the full image anyway.
bool largestQuad(const cv::Mat& binary, std::vector<cv::Point2f>& quad) {
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(binary, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);
    const double minArea = 0.1 * binary.rows * binary.cols, maxArea = 0.95 * binary.rows * binary.cols;
    double best = 0;
    for (const auto& contour : contours) {
        std::vector<cv::Point> hull, approx;
        cv::convexHull(contour, hull);
        double area = cv::contourArea(hull);
        if (area < minArea || area > maxArea || area <= best) continue;
        cv::approxPolyDP(hull, approx, 0.02 * cv::arcLength(hull, true), true);
        if (approx.size() != 4 || !cv::isContourConvex(approx)) continue;
        best = area;
        quad.assign(approx.begin(), approx.end());
    }
    return best > 0;
}

bool detect(const cv::Mat& gray, std::vector<cv::Point2f>& quad) {
    cv::Mat blurred, edges, mask;
    cv::GaussianBlur(gray, blurred, cv::Size(5, 5), 0);
    double otsu = cv::threshold(blurred, mask, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    cv::Canny(blurred, edges, 0.5 * otsu, otsu);
    cv::dilate(edges, edges, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(3, 3)));
    if (largestQuad(edges, quad)) return true;
    cv::morphologyEx(mask, mask, cv::MORPH_OPEN, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(5, 5)));
    return largestQuad(mask, quad);
}

cv::Mat toGray(const cv::Mat& image) {
    cv::Mat gray;
    if (image.channels() == 4) cv::cvtColor(image, gray, cv::COLOR_RGBA2GRAY);
    else if (image.channels() == 3) cv::cvtColor(image, gray, cv::COLOR_RGB2GRAY);
    else gray = image;
    return gray;
}

// Detects in `gray` (the image scaled by `scale`), writes the corners in unscaled coordinates and
// keeps an annotated copy of what was searched.
bool findPerimeter(Extractor* ex, const cv::Mat& gray, float scale, Perimeter* out) {
    std::vector<cv::Point2f> quad;
    bool found = detect(gray, quad);
    cv::Mat annotated;
    cv::cvtColor(gray, annotated, cv::COLOR_GRAY2RGBA);
    std::lock_guard<std::mutex> lock(ex->mutex);
    for (const auto& r : ex->textRects)
        cv::rectangle(annotated, cv::Rect2f(r.x * scale, r.y * scale, r.width * scale, r.height * scale),
                      cv::Scalar(0, 128, 255, 255), 1);
    if (found) {
        quad = orderCorners(quad);
        std::vector<cv::Point> poly(quad.begin(), quad.end());
        cv::polylines(annotated, poly, true, cv::Scalar(255, 128, 0, 255), 3);
        for (int i = 0; i < 4; ++i) out->points[i] = quad[i] * (1.0f / scale);
    }
    ex->annotated = annotated;
    return found;
}

// OpenCV's errors reach Java as exceptions, as in OpenCV's own Java bindings.
void throwJava(JNIEnv* env, const cv::Exception& e) {
    env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_newHomographyExtract(JNIEnv* env, jobject,
                                                                                                  jstring path) {
    auto* ex = new Extractor();
    if (path != nullptr) {
        const char* chars = env->GetStringUTFChars(path, nullptr);
        ex->modelPath = chars;
        env->ReleaseStringUTFChars(path, chars);
    }
    return reinterpret_cast<jlong>(ex);
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_deleteHomographyExtract(JNIEnv*, jobject,
                                                                                                   jlong h) {
    if (h > 0) delete reinterpret_cast<Extractor*>(h);
}

JNIEXPORT jlong JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_newPerimeter(JNIEnv*, jobject) {
    return reinterpret_cast<jlong>(new Perimeter());
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_deletePerimeter(JNIEnv*, jobject, jlong p) {
    delete perimeter(p);
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_setPoint(JNIEnv*, jobject, jlong p,
                                                                                     jlong index, jfloat x, jfloat y) {
    perimeter(p)->points[index] = cv::Point2f(x, y);
}

JNIEXPORT jfloat JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_getXPoint(JNIEnv*, jobject, jlong p,
                                                                                        jlong index) {
    return perimeter(p)->points[index].x;
}

JNIEXPORT jfloat JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_getYPoint(JNIEnv*, jobject, jlong p,
                                                                                        jlong index) {
    return perimeter(p)->points[index].y;
}

JNIEXPORT jboolean JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_getHomographyForImage(
    JNIEnv* env, jobject, jlong h, jlong mat, jlong p, jfloat scale, jboolean discardVideo, jfloatArray) {
    Extractor* ex = extractor(h);
    if (discardVideo) {
        std::lock_guard<std::mutex> lock(ex->mutex);
        ex->baseFrame = false;
        ex->textRects.clear();
    }
    const cv::Mat& image = *reinterpret_cast<cv::Mat*>(mat);
    if (image.empty() || scale <= 0) return JNI_FALSE;
    try {
        return findPerimeter(ex, toGray(image), scale, perimeter(p)) ? JNI_TRUE : JNI_FALSE;
    } catch (const cv::Exception& e) {
        throwJava(env, e);
        return JNI_FALSE;
    }
}

JNIEXPORT jboolean JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_getHomographyForYuv(
    JNIEnv* env, jobject, jlong h, jbyteArray yuv, jintArray strides, jint width, jint height, jint rotation, jlong p,
    jfloat scale) {
    Extractor* ex = extractor(h);
    if (width <= 0 || height <= 0 || scale <= 0 || env->GetArrayLength(strides) < 1) return JNI_FALSE;
    jint rowStride = 0;
    env->GetIntArrayRegion(strides, 0, 1, &rowStride);
    const jsize length = env->GetArrayLength(yuv);
    if (rowStride < width || static_cast<long>(rowStride) * (height - 1) + width > length) return JNI_FALSE;

    // The luma plane comes first; it is all the detection needs.
    jbyte* bytes = env->GetByteArrayElements(yuv, nullptr);
    cv::Mat luma;
    cv::Mat(height, width, CV_8UC1, bytes, static_cast<size_t>(rowStride)).copyTo(luma);
    env->ReleaseByteArrayElements(yuv, bytes, JNI_ABORT);

    bool found = false;
    try {
        cv::Mat upright;
        switch (((rotation % 360) + 360) % 360) {
            case 90: cv::rotate(luma, upright, cv::ROTATE_90_CLOCKWISE); break;
            case 180: cv::rotate(luma, upright, cv::ROTATE_180); break;
            case 270: cv::rotate(luma, upright, cv::ROTATE_90_COUNTERCLOCKWISE); break;
            default: upright = luma;
        }
        cv::Mat small;
        cv::resize(upright, small, cv::Size(), scale, scale, cv::INTER_AREA);
        found = findPerimeter(ex, small, scale, perimeter(p));
    } catch (const cv::Exception& e) {
        throwJava(env, e);
    }
    std::lock_guard<std::mutex> lock(ex->mutex);
    ex->baseFrame = found;
    return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_didStartBaseFrame(JNIEnv*, jobject,
                                                                                                  jlong h) {
    Extractor* ex = extractor(h);
    std::lock_guard<std::mutex> lock(ex->mutex);
    return ex->baseFrame ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_sendFrameTextRectangles(JNIEnv* env,
                                                                                                    jobject, jlong h,
                                                                                                    jfloatArray rects) {
    Extractor* ex = extractor(h);
    const jsize n = env->GetArrayLength(rects);
    std::vector<jfloat> values(static_cast<size_t>(n));
    if (n > 0) env->GetFloatArrayRegion(rects, 0, n, values.data());
    std::lock_guard<std::mutex> lock(ex->mutex);
    ex->textRects.clear();
    for (jsize i = 0; i + 3 < n; i += 4) ex->textRects.emplace_back(values[i], values[i + 1], values[i + 2], values[i + 3]);
}

JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_getAnnotatedImage(JNIEnv*, jobject, jlong h,
                                                                                              jlong dst) {
    Extractor* ex = extractor(h);
    std::lock_guard<std::mutex> lock(ex->mutex);
    ex->annotated.copyTo(*reinterpret_cast<cv::Mat*>(dst));
}

// The quadrilateral of an image warped to an upright rectangle as wide and high as its longer opposite edges.
JNIEXPORT void JNICALL Java_ch_abacus_docscan_homography_HomographyExtractor_perspective(JNIEnv* env, jobject, jlong src,
                                                                                        jlong dst, jlong p) {
    const cv::Mat& image = *reinterpret_cast<cv::Mat*>(src);
    const cv::Point2f* q = perimeter(p)->points;
    auto len = [](const cv::Point2f& a, const cv::Point2f& b) { return std::hypot(a.x - b.x, a.y - b.y); };
    int w = std::max(1, static_cast<int>(std::lround(std::max(len(q[0], q[1]), len(q[3], q[2])))));
    int h = std::max(1, static_cast<int>(std::lround(std::max(len(q[0], q[3]), len(q[1], q[2])))));
    const cv::Point2f target[4] = {{0, 0}, {static_cast<float>(w), 0}, {static_cast<float>(w), static_cast<float>(h)},
                                   {0, static_cast<float>(h)}};
    try {
        cv::Mat transform = cv::getPerspectiveTransform(q, target);
        cv::warpPerspective(image, *reinterpret_cast<cv::Mat*>(dst), transform, cv::Size(w, h), cv::INTER_LINEAR,
                            cv::BORDER_REPLICATE);
    } catch (const cv::Exception& e) {
        throwJava(env, e);
    }
}

}  // extern "C"
