package com.hihonor.medialibrary.common.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies a directory tree from source to dest. The walk must start at source, because target paths
 * are built from the path segments below source.
 */
public final class FileCopyVisitor extends SimpleFileVisitor {
    public final Path source;
    public final Path dest;

    public FileCopyVisitor(Path source, Path dest) {
        this.source = source;
        this.dest = dest;
    }

    @Override
    public final FileVisitResult postVisitDirectory(Object obj, IOException iOException) throws IOException {
        return super.postVisitDirectory((Path) obj, iOException);
    }

    @Override
    public final FileVisitResult preVisitDirectory(Object obj, BasicFileAttributes basicFileAttributes) throws IOException {
        Path path = (Path) obj;
        // The source root maps to dest itself. Any deeper directory keeps its relative part: with
        // source "/a/b", "/a/b/c" becomes dest/c. Directories that already exist are accepted.
        Files.createDirectories(path.compareTo(this.source) != 0 ? this.dest.resolve(path.subpath(this.source.getNameCount(), path.getNameCount())) : this.dest);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult visitFile(Object obj, BasicFileAttributes basicFileAttributes) throws IOException {
        Path path = (Path) obj;
        // The copy uses no options, so an existing target file makes Files.copy throw.
        Files.copy(path, this.dest.resolve(path.subpath(this.source.getNameCount(), path.getNameCount())));
        return FileVisitResult.CONTINUE;
    }
}
