/*
 * Copies a directory tree when handed to Files.walkFileTree starting at source. Each directory is
 * recreated under dest, and each file goes to the same relative path: with source /a/b, file
 * /a/b/c/d.jpg becomes dest/c/d.jpg.
 */
package com.hihonor.medialibrary.common.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class FileCopyVisitor extends SimpleFileVisitor<Path> {
    public final Path source;
    public final Path dest;

    public FileCopyVisitor(Path source, Path dest) {
        this.source = source;
        this.dest = dest;
    }

    @Override
    public final FileVisitResult postVisitDirectory(Path path, IOException exception) throws IOException {
        return super.postVisitDirectory(path, exception);
    }

    @Override
    public final FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attributes) throws IOException {
        // The walk root maps to dest itself, because subpath with equal begin and end indexes
        // throws IllegalArgumentException.
        Files.createDirectories(path.compareTo(this.source) != 0 ? this.dest.resolve(path.subpath(this.source.getNameCount(), path.getNameCount())) : this.dest);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
        // Copying without options throws FileAlreadyExistsException when the target exists, which
        // ends the walk.
        Files.copy(path, this.dest.resolve(path.subpath(this.source.getNameCount(), path.getNameCount())));
        return FileVisitResult.CONTINUE;
    }
}
