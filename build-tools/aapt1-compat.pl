#!/usr/bin/perl
# Rewrites a copy of a library's res/ so that aapt 1 (Debian, framework API 29) reads it:
#  0 folders for API > 29 go; a resource defined only there gets a neutral placeholder, so its R field stays
#  1 <macro> values are inlined into their @macro/ references
#  2 <id name=".."/> becomes <item type="id" name=".."/>
#  3 a styleable's <attr name="android:X" format=".."/> loses its format
#  4 @id/x outside values becomes @+id/x
#  5 percent dimens become fraction items
#  6 framework attributes this aapt does not know are dropped; in a styleable they become local android_X attrs
# usage: aapt1-compat.pl FRAMEWORK_ATTRS_FILE RES_DIR
use strict;
use warnings;
use File::Find;
use File::Path qw(remove_tree);

my ($attrs_file, $res) = @ARGV;
open my $fh, '<', $attrs_file or die "$attrs_file: $!";
my %known = map { chomp; ($_ => 1) } <$fh>;
close $fh;

sub slurp { my $f = shift; local $/; open my $h, '<', $f or die "$f: $!"; my $t = <$h>; close $h; $t }
sub spit { my ($f, $t) = @_; open my $h, '>', $f or die "$f: $!"; print $h $t; close $h }

sub defined_in {
    my ($dir, $into) = @_;
    (my $type = $dir) =~ s/-.*//;
    opendir my $d, "$res/$dir" or return;
    for my $f (grep { !/^\./ } readdir $d) {
        if ($type eq 'values') {
            my $t = slurp("$res/$dir/$f");
            while ($t =~ /<(\w[\w-]*)\s([^>]*?)\/?>/g) {
                my ($tag, $a) = ($1, $2);
                next unless $a =~ /\bname="([^"]+)"/;
                my $name = $1;
                next if $tag =~ /^(resources|declare-styleable|enum|flag|public|eat-comment)$/;
                my $rt = $tag eq 'item' ? ($a =~ /\btype="(\w+)"/ ? $1 : next) : $tag;
                next if $tag eq 'item' && $a !~ /\btype=/;
                $rt = 'array' if $rt =~ /array$/;
                $into->{"$rt/$name"} = 1;
            }
        } else {
            (my $name = $f) =~ s/\..*//;
            $into->{"$type/$name"} = 1;
        }
    }
    closedir $d;
}

# 0
opendir my $rd, $res or die "$res: $!";
my @dirs = grep { !/^\./ && -d "$res/$_" } readdir $rd;
closedir $rd;
my (%kept, %gone);
for my $dir (@dirs) {
    my $late = ($dir =~ /-v(\d+)(-|$)/ && $1 > 29);
    defined_in($dir, $late ? \%gone : \%kept);
}
my %placeholder = (
    color => '<color name="%s">#00000000</color>', dimen => '<dimen name="%s">0dp</dimen>',
    string => '<string name="%s"></string>', bool => '<bool name="%s">false</bool>',
    integer => '<integer name="%s">0</integer>', style => '<style name="%s" parent=""/>',
    attr => '<attr name="%s" format="reference"/>', drawable => '<drawable name="%s">#00000000</drawable>',
    id => '<item type="id" name="%s"/>',
);
my @lines;
for my $key (sort keys %gone) {
    next if $kept{$key};
    my ($type, $name) = split m{/}, $key, 2;
    my $p = $placeholder{$type} or do { warn "aapt1-compat: no placeholder for $key in $res\n"; next };
    push @lines, '  ' . sprintf($p, $name);
}
for my $dir (@dirs) { remove_tree("$res/$dir") if $dir =~ /-v(\d+)(-|$)/ && $1 > 29 }
if (@lines) {
    mkdir "$res/values";
    spit("$res/values/zz_api30plus_placeholders.xml",
         "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" . join("\n", @lines) . "\n</resources>\n");
}

# 1: collect macros first
my (@files, %macro);
find(sub { push @files, $File::Find::name if -f && /\.xml$/ }, $res);
for my $f (@files) {
    my $t = slurp($f);
    next unless $t =~ /<macro\b/;
    while ($t =~ /<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/sg) { $macro{$1} = $2 }
    $t =~ s/[ \t]*<macro\s+name="[^"]+"\s*>.*?<\/macro>[ \t]*\n?//sg;
    spit($f, $t);
}

for my $f (@files) {
    my $t = slurp($f);
    my $orig = $t;
    my $values = $f =~ m{/values[^/]*/[^/]+$};
    for (1 .. 5) { last unless $t =~ s/\@macro\/([\w.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge }
    # 2
    $t =~ s/<id(\s+name="[^"]+")\s*\/>/<item type="id"$1\/>/g;
    $t =~ s/<id(\s+name="[^"]+")\s*>\s*<\/id>/<item type="id"$1\/>/g;
    # 6 (before 3, so unknown ones become local attributes)
    $t =~ s/<attr\s+name="android:(\w+)"\s*(?:format="[^"]*"\s*)?\/>/$known{$1} ? $& : "<attr name=\"android_$1\" format=\"" . ($1 eq 'lStar' ? 'float' : 'reference|color|dimension|float|integer|string|boolean') . "\"\/>"/ge;
    $t =~ s/<attr\s+format="[^"]*"\s+name="android:(\w+)"\s*\/>/$known{$1} ? $& : "<attr name=\"android_$1\" format=\"" . ($1 eq 'lStar' ? 'float' : 'reference|color|dimension|float|integer|string|boolean') . "\"\/>"/ge;
    $t =~ s/[ \t]*<item\s+name="android:(\w+)"\s*>[^<]*<\/item>[ \t]*\n?/$known{$1} ? $& : ''/ge;
    $t =~ s/\s+android:(\w+)="[^"]*"/$known{$1} ? $& : ''/ge;
    # 3
    $t =~ s/<attr\s+format="[^"]*"\s+name="(android:\w+)"\s*\/>/<attr name="$1"\/>/g;
    $t =~ s/<attr\s+name="(android:\w+)"\s+format="[^"]*"\s*\/>/<attr name="$1"\/>/g;
    # 4
    $t =~ s/="\@id\//="\@+id\//g unless $values;
    # 5
    $t =~ s/<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
    spit($f, $t) if $t ne $orig;
}
