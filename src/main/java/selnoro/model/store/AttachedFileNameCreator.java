/*
 * Picks the name for a newly attached file. It scans every current and renamed name of the given
 * attachments and takes the largest base name that parses as an integer. It then returns the next
 * integer with the requested extension.
 */
package selnoro.model.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import selnoro.common.FileName;
import selnoro.model.base.ReadOnlyDelayedAttachedFile;

import org.apache.commons.io.FilenameUtils;

class AttachedFileNameCreator {
    private AttachedFileNameCreator() {}

    static FileName createFileName(List<ReadOnlyDelayedAttachedFile> delayedAttachedFiles, String ext) {
        Objects.requireNonNull(delayedAttachedFiles);
        Objects.requireNonNull(ext);

        var next = nextName(delayedAttachedFiles);
        return FileName.createWithoutCheck(String.valueOf(next) + "." + ext);
    }

    private static int nextName(List<ReadOnlyDelayedAttachedFile> delayedAttachedFiles) {
        var builder = IntStream.builder();

        var fileNames = new ArrayList<FileName>();
        delayedAttachedFiles.forEach(target ->{
            target.getRenamedFileName().ifPresent(fileNames::add);
            fileNames.add(FileName.createWithoutCheck(target.getAttachedFile().getFile().getFileName()));
        });
        fileNames.forEach(fileName -> {
            try {
                var baseName = FilenameUtils.getBaseName(fileName.getString());
                var num = Integer.parseInt(baseName);
                builder.add(num);
            } catch (NumberFormatException ignored) {}
        });

        // With names 1.png, 3.jpg and photo.png, the numeric base names are 1 and 3, so the result
        // is 4; with no numeric names at all, the result is 1.
        return builder.build().max().orElse(0) + 1;
    }
}
