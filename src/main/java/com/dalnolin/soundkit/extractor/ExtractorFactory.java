/*
 * Offers two static ways to get an Extractor for a Source, plain or with SourceOptions, each
 * handing straight off to ExtractorImpl.
 */
package com.dalnolin.soundkit.extractor;

import com.dalnolin.soundkit.source.Source;

import org.jetbrains.annotations.NotNull;

public final class ExtractorFactory extends BaseExtractor {
    @NotNull
    public static Extractor create(@NotNull Source source) {
        return ExtractorImpl.create(source);
    }

    @NotNull
    public static Extractor createWithOptions(@NotNull SourceOptions sourceOptions, @NotNull Source source) {
        return ExtractorImpl.createWithOptions(sourceOptions, source);
    }
}
